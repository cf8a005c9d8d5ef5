package com.belrotec.aidl;

import com.belrotec.aidl.IXfsEventCallBack;
import com.belrotec.aidl.XResult;

/** The XFS manager's entry point: a session is opened by connect, every later call goes through callService. */
interface IConnectPoint {
	XResult connect(String json, int timeout, IXfsEventCallBack cb);
	XResult callService(int func, int cmd, String jsonArg, int timeout, int appId);
}
