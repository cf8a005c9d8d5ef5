package spos.aidl;

import android.os.Bundle;
import spos.aidl.IActionCallback;

interface ILedManager {
	int open();
	int lightLed(in Bundle attr);
	int blink(in Bundle attr, IActionCallback cb);
	int close();
}
