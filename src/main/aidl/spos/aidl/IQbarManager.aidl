package spos.aidl;

import android.os.Bundle;
import spos.aidl.IActionCallback;

interface IQbarManager {
	int open();
	int createBar(in Bundle attr, IActionCallback cb);
	int createQr(in Bundle attr, IActionCallback cb);
	int createQbar(in Bundle attr, IActionCallback cb);
	int scanBar(IActionCallback cb, int timeout);
	int scanQr(IActionCallback cb, int timeout);
	int scanQbar(IActionCallback cb, int timeout);
	int close();
}
