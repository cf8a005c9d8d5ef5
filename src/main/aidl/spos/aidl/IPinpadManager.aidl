package spos.aidl;

import android.os.Bundle;
import spos.aidl.IActionCallback;

interface IPinpadManager {
	int open();
	String getOfflinePin();
	int readOfflinePin(IActionCallback cb);
	String getOnlinePin(String index, String account);
	int readOnlinePin(String index, String account, IActionCallback cb);
	int close();
}
