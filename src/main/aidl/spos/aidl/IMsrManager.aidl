package spos.aidl;

import android.os.Bundle;
import spos.aidl.IActionCallback;

interface IMsrManager {
	int open();
	int swipeCard(IActionCallback cb, int timeout);
	int finish();
	int close();
}
