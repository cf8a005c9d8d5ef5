package spos.aidl;

import android.os.Bundle;
import spos.aidl.IActionCallback;

interface IIccManager {
	int open();
	int insertCard(IActionCallback cb, int timeout);
	int readCard(IActionCallback cb, int timeout);
	int executeApdu(String apdu, IActionCallback cb);
	int executeApduWithTimeout(String apdu, IActionCallback cb, int timeout);
	int executeBatch(in List<String> apdus, boolean exitOnFail, IActionCallback cb);
	int executeBatchWithTimeout(in List<String> apdus, boolean exitOnFail, IActionCallback cb, int timeout);
	int finish();
	int close();
}
