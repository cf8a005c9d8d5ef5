/*
 * Binds to a remote manager service and forwards device requests to it through the IConnectPoint
 * proxy it receives on connection. Callers set context and call connectManager, then wait for
 * onServiceConnected before any callRemoteFunc can reach the remote side. The OPEN request
 * registers a callback stub and stores the returned appId, which every later callService sends
 * back. Completions arrive through that stub into callEvent, which decodes the wrapped JSON
 * payload and hands the result to the xfsEvent supplied by the subclass.
 */
package com.belrotec.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.belrotec.aidl.IConnectPoint;
import com.belrotec.aidl.IXfsEventCallBack;
import com.belrotec.aidl.XResult;
import com.belrotec.java.xfs.common.IXfsEvent;
import com.belrotec.java.xfs.common.WFSResult;
import com.belrotec.java.xfs.ext.enu.FUNCTION;
import com.belrotec.java.xfs.ext.vo.ArgWrap;
import com.belrotec.java.xfs.ext.vo.ResultData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public abstract class APIService implements ServiceConnection {

	public static final String TAG = "API";

	protected Context context;

	protected IXfsEvent xfsEvent;

	/**
	 * Null until onServiceConnected and again after a disconnect; callRemoteFunc checks it before
	 * each request.
	 */
	private IConnectPoint connectPoint;
	private UUID uuid;
	/**
	 * Stays 0 until an OPEN returns, then goes with every non-OPEN call so the remote side can
	 * match it to the session.
	 */
	protected int appId = 0;

	public APIService() {
		uuid = UUID.randomUUID();
	}

	@Override
	public void onBindingDied(ComponentName name) {
		Log.e(TAG, String.format("Binder is gone, comp: %s", name));
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.i(TAG, String.format("Service connected, comp: %s", name));
		connectPoint = IConnectPoint.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.i(TAG, String.format("Service disconnected, comp: %s", name));
		// Clearing the proxy makes later callRemoteFunc calls return -39 instead of calling a dead
		// binder.
		connectPoint = null;
	}

	protected abstract int getAppId();

	public abstract int WFPCancelAsyncRequest(int reqid);

	public abstract int WFPStart(Context context);

	public abstract ResultData WFPOpen(String lpszLogicalName, String lpszAppID, Context context, IXfsEvent event,
			int dwTimeOut);

	public abstract ResultData WFPClose();

	public IConnectPoint getConnectPoint() {
		return connectPoint;
	}

	/**
	 * resultData holds an ArgWrap JSON, meaning a class name plus that object's JSON. It is
	 * decoded in up to two levels: the outer object, and if that is exactly a WFSResult, its
	 * resultData string is decoded again as an ArgWrap and put back in place. If any decode step
	 * fails, result stays null or keeps its raw data.
	 */
	public void callEvent(int func, int cmd, String funcName, int resultCode, int requestId,
			String resultData) {
		Log.d(TAG,
				String.format("Call event func: %s(%d), cmd: %d, ret: %d, req: %d, result: %s",
						funcName, func, cmd, resultCode, requestId, resultData));

		Gson gson = new Gson();
		ArgWrap argWrap = gson.fromJson(resultData, ArgWrap.class);
		Class<?> cls = null;
		Object aryObj = null;
		WFSResult result = null;

		if (argWrap != null) {
			try {
				// A class name that cannot be loaded leaves cls null, so nothing is decoded and
				// the completion handlers receive null.
				cls = Class.forName(argWrap.getName());
			} catch (ClassNotFoundException e) {
				Log.e(TAG, String.format("Call event result error: %s", e.getMessage()), e);
			}

			if (cls != null) {
				aryObj = gson.fromJson(argWrap.getJson(), cls);

				// Uses an exact class match, so a subclass of WFSResult is passed on as a plain
				// event object and not unwrapped.
				if (aryObj.getClass() == WFSResult.class) {
					result = (WFSResult) aryObj;
					argWrap = gson.fromJson((String) ((WFSResult) aryObj).getResultData(), ArgWrap.class);

					if (argWrap != null) {
						cls = null;
						try {
							cls = Class.forName(argWrap.getName());
						} catch (ClassNotFoundException e) {
							Log.e(TAG, String.format("Call event result error: %s", e.getMessage()), e);
						}

						if (cls != null) {
							result.setResultData(gson.fromJson(argWrap.json, cls));
						} else {
							// The outer result is still delivered, but its code is replaced with
							// -15 because the inner payload's class could not be loaded.
							result.setResult(-15);
						}
					}
				}
			}
		}

		Log.d(TAG, "Call event fire event");
		// The eight completion functions get the decoded WFSResult, which may be null. Only EVENT
		// uses funcName, to pick a handler method by reflection.
		if (func == FUNCTION.OPEN.getValue()) {
			xfsEvent.WFS_OPEN_COMPLETE(result);
		} else if (func == FUNCTION.EXECUTE.getValue()) { // EXECUTE
            xfsEvent.WFS_EXECUTE_COMPLETE(result);
		} else if (func == FUNCTION.GETINFO.getValue()) { // GETINFO
            xfsEvent.WFS_GETINFO_COMPLETE(result);
		} else if (func == FUNCTION.REGISTER.getValue()) { // REGISTER
            xfsEvent.WFS_REGISTER_COMPLETE(result);
		} else if (func == FUNCTION.DEREGISTER.getValue()) { // DEREGISTER
            xfsEvent.WFS_DEREGISTER_COMPLETE(result);
		} else if (func == FUNCTION.CLOSE.getValue()) { // CLOSE
            xfsEvent.WFS_CLOSE_COMPLETE(result);
		} else if (func == FUNCTION.LOCK.getValue()) { // LOCK
            xfsEvent.WFS_LOCK_COMPLETE(result);
		} else if (func == FUNCTION.UNLOCK.getValue()) { // UNLOCK
            xfsEvent.WFS_UNLOCK_COMPLETE(result);
		} else if (func == FUNCTION.EVENT.getValue()) { // EVENT
			try {
				if (aryObj != null) {
					// getMethod matches public methods only, and only on the exact runtime class
					// of the decoded object. A handler declared with a supertype parameter is not
					// found and is only logged. Handler errors are logged and not rethrown into
					// the binder call.
					Method fire = xfsEvent.getClass().getMethod(funcName, aryObj.getClass());
					fire.invoke(xfsEvent, aryObj);
				} else {
					Method fire = xfsEvent.getClass().getMethod(funcName);
					fire.invoke(xfsEvent);
				}
			} catch (NoSuchMethodException e) {
				Log.e(TAG, String.format("Call event error: %s not found", funcName), e);
			} catch (InvocationTargetException e) {
				Log.e(TAG, String.format("Call event invoke error: %s failed, ex: %s", funcName, e.getMessage()), e);
			} catch (IllegalAccessException e) {
				Log.e(TAG, String.format("Call event error: %s failed, ex: %s", funcName, e.getMessage()), e);
			}
		}
	}

	/*
	 * Connect to WCT service
	 * */
	protected boolean connectManager() {
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction("com.belrotec.xfs.manager");
		ComponentName comp = new ComponentName("com.belrotec.manager.service", "com.belrotec.manager.service.SPManagerService");
		intent.setComponent(comp);

		// A true result only means the bind was requested; connectPoint is set later, when
		// onServiceConnected runs.
		return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	/*
	 * Call remote function
	 * */
	protected ResultData callRemoteFunc(FUNCTION func, int cmd, Object arg, int timeout) {
		Log.i(TAG, String.format("Call Remote func: %s, cmd: %d and timeout: %d", func, cmd, timeout));


		ResultData resultData = new ResultData();

		if (connectPoint == null) {
			Log.e(TAG, "Call Remote error, service not started");
			resultData.setResult(-39);
			return resultData;
		}

		try {
			Gson gson = new Gson();
			XResult xResult = null;
			if (func == FUNCTION.OPEN) {
				Log.i(TAG, "Call Remote OPEN func");
				// OPEN sends the argument as plain JSON with no ArgWrap and hands over the stub.
				// The stub forwards every remote notify into callEvent.
				xResult = getConnectPoint().connect(gson.toJson(arg), timeout, new IXfsEventCallBack.Stub() {
					@Override
					public int notify(int func, int cmd, String funcName, int resultCode, int requestId,
							String result) throws RemoteException {
						callEvent(func, cmd, funcName, resultCode, requestId, result);
						return 0;
					}
				});
				appId = xResult.getAppId();
			} else {
				String jsonArg = null;
				if (arg != null) {
					// Wraps the argument with its class name so the receiver can rebuild its type,
					// the same format callEvent decodes. For example, Integer 5 becomes name
					// java.lang.Integer and json 5.
					ArgWrap argWrap = new ArgWrap();
					argWrap.name = arg.getClass().getName();
					argWrap.json = gson.toJson(arg);
					jsonArg = gson.toJson(argWrap);
				}
				Log.i(TAG, String.format("Call Remote SERVICE, arg: %s", jsonArg));
				xResult = getConnectPoint().callService(func.getValue(), cmd, jsonArg, timeout, appId);
			}

			// Only the immediate status and command id come back here; the real outcome arrives
			// later through callEvent.
			resultData.setResult(xResult.getResult());
			resultData.setId(xResult.getCommandId());
        } catch (RemoteException e) {
        	Log.e(TAG, String.format("Call Remote invoke error: %s", e.getMessage()), e);
        	resultData.setResult(-54);
		} catch (Exception e) {
        	Log.e(TAG, String.format("Call Remote error: %s", e.getMessage()), e);
        	resultData.setResult(-55);
		}

        return resultData;
	}
}
