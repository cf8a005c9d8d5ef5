package com.belrotec.aidl;

/** Completions and events of the XFS manager, sent back to the client. */
interface IXfsEventCallBack {
	int notify(int func, int cmd, String funcName, int resultCode, int requestId, String result);
}
