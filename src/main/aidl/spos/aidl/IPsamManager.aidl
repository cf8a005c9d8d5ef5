package spos.aidl;

import android.os.Bundle;
import spos.aidl.IActionCallback;

interface IPsamManager {
	int open();
	int readPsam(byte slot, IActionCallback cb, int timeout);
	int executeApdu(byte slot, String apdu, IActionCallback cb);
	int executeApduWithTimeout(byte slot, String apdu, IActionCallback cb, int timeout);
	int executeBatch(byte slot, in List<String> apdus, boolean exitOnFail, IActionCallback cb);
	int executeBatchWithTimeout(byte slot, in List<String> apdus, boolean exitOnFail, IActionCallback cb, int timeout);
	int finish(byte slot);
	int close();
}
