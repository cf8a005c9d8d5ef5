package spos.aidl;

import android.os.Bundle;
import spos.aidl.IActionCallback;

interface IFingerManager {
	int open();
	int enroll(in Bundle attr, IActionCallback cb, int timeout);
	int verify(in byte[] template, IActionCallback cb, int timeout);
	int grab(IActionCallback cb, int timeout);
	int close();
}
