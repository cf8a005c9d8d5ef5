package com.belrotec.api;

import android.content.Context;
import android.util.Log;

import com.belrotec.java.xfs.common.IXfsEvent;
import com.belrotec.java.xfs.ext.enu.FUNCTION;
import com.belrotec.java.xfs.ext.vo.OpenParam;
import com.belrotec.java.xfs.ext.vo.ResultData;

/**
 * Public XFS-style entry point. Call WFPStart first, then WFPOpen, before any other WFP call.
 */
public final class xDev extends APIService {

	protected int getAppId() {
		return appId;
	}

	/**
	 * Cancels an asynchronous operation initiated by a function call on a specified service
	 * provider.
	 */
	public int WFPCancelAsyncRequest(int reqid) {
		return callRemoteFunc(FUNCTION.CANCEL, 0, reqid, 0).getResult();
	}

	/**
	 * Stores the context used for binding. A return of 0 means only that binding was requested;
	 * calls before the connection completes return -39.
	 */
	public int WFPStart(Context context) {
		Log.i(TAG, "WFPStart func in process");
		this.context = context;

		if (!connectManager()) {
			Log.e(TAG, "WFPStart func failed, service is not running.");
			return -39;
		}

		return 0;
	}

	/**
	 * Closes the session with the service provider. Returns a WFSResult object in the event's callback handler.
	 */
	public ResultData WFPClose() {
		Log.i(TAG, "WFPClose func in process");
		return callRemoteFunc(FUNCTION.CLOSE, 0, null, 0);
	}

	/**
	 * Deregisters events that were requested whenever a service provider issues events.
	 * <p>
	 * Returns a WFSResult object in the event's callback handler.
	 */
	public ResultData WFPDeregister(int dwEventClass) {
		Log.i(TAG, "WFPDeregister func in process");
		return callRemoteFunc(FUNCTION.DEREGISTER, 0, dwEventClass, 0);
	}

	/**
	 * Executes a command on the service provider.
	 * <p>
	 * Returns a WFSResult object in the event's callback handler.
	 */
	public ResultData WFPExecute(int dwCommand, Object lpCmdData, int dwTimeOut) {
		Log.i(TAG, "WFPExecute func in process");
		return callRemoteFunc(FUNCTION.EXECUTE, dwCommand, lpCmdData, dwTimeOut);
	}

	/**
	 * Returns information about a service provider's capabilities, current status and various other information.
	 * <p>
	 * Returns a WFSResult object in the event's callback handler.
	 */
	public ResultData WFPGetInfo(int dwCategory, Object lpQueryDetails, int dwTimeOut) {
		Log.i(TAG, "WFPGetInfo func in process");
		return callRemoteFunc(FUNCTION.GETINFO, dwCategory, lpQueryDetails, dwTimeOut);
	}

	/**
	 * Sends a lock request to the service provider.
	 * <p>
	 * Returns a WFSResult object in the event's callback handler.
	 */
	public ResultData WFPLock() {
		Log.i(TAG, "WFPLock func in process");
		return callRemoteFunc(FUNCTION.LOCK, 0, null, 0);
	}

	/**
	 * Establishes communication between an application program (including all its threads) and a service provider..
	 * <p>
	 * Returns a WFSResult object in the event's callback handler.
	 */
	public ResultData WFPOpen(String lpszLogicalName, String lpszAppID,
			Context context, IXfsEvent event, int dwTimeOut) {
		Log.i(TAG, "WFPOpen func in process");
		Log.i(TAG, String.format("Open device: %s, app: %s and timeout: %d", lpszLogicalName, lpszAppID, dwTimeOut));

		ResultData resultData = new ResultData();

		// The handler is checked and stored before the other parameters, so it stays set even when
		// validation then fails with -52. It must be set before OPEN, because completions can
		// arrive as soon as the call is sent.
		if (event == null) {
			Log.e(TAG, "Open param event is empty or null");
			resultData.setResult(-26);
			return resultData;
		}
		xfsEvent = event;
		
		if (lpszLogicalName == null || lpszLogicalName.isEmpty()) {
			Log.e(TAG, "Open param lpszLogicalName is empty or null");
			resultData.setResult(-52);
			return resultData;
		}

		// Zero is accepted, and it is the timeout every other WFP call passes.
		if (dwTimeOut < 0) {
			Log.e(TAG, "Open param dwTimeOut must be greater than or equal to 0");
			resultData.setResult(-52);
			return resultData;
		}
		
		OpenParam openParam = new OpenParam();
		openParam.setAppId(lpszAppID);
		openParam.setLogicName(lpszLogicalName);
		openParam.setTraceLevel(0);
		
		// The appId that the service returns here is sent with every later call.
		return callRemoteFunc(FUNCTION.OPEN, 0, openParam, dwTimeOut);
	}

	/**
	 * Enables a service provider to send events to the application.
	 *  
	 * Returns a WFSResult object in the event's callback handler.
	 */
	public ResultData WFPRegister(int eventtype) {
		Log.i(TAG, "WFPRegister func in process");
		return callRemoteFunc(FUNCTION.REGISTER, 0, eventtype, 0);
	}

	/**
	 * Releases a previous lock.
	 *  
	 * Returns a WFSResult object in the event's callback handler.
	 */
	public ResultData WFPUnlock() {
		Log.i(TAG, "WFPUnlock func in process");
		return callRemoteFunc(FUNCTION.UNLOCK, 0, null, 0);
	}
}
