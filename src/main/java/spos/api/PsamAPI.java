/*
 * Binds to a PSAM read service and forwards slot-based calls to it: open, read a card in a slot,
 * run single APDUs or batches with or without a timeout, and finish a slot. Each call returns the
 * service's immediate code. Outcomes arrive later through an IActionCallback that maps the code
 * with ReadingPsamResult.of and passes any response text, read from the bundle entry named
 * SmartAttribute.APDU, to the caller's listener. Calls made before connection, or after a
 * disconnect, find psam null and, like any other exception, return 9998.
 */
package spos.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

import spos.aidl.IActionCallback;
import spos.aidl.IPsamManager;
import spos.common.driver.psam.ReadingPsamListener;
import spos.common.driver.psam.ReadingPsamResult;
import spos.common.driver.smart.SmartAttribute;
import spos.common.util.LogUtil;

public final class PsamAPI extends GenericAPI {
	private static final String PSAM_READ_SERVICE = "spos.service.PsamReadService";
	private static final String TAG = "PSAM";
	
	private static final String ACTION_ENCRYPTING = "spos.intent.action.ACTION_ENCRYPTING";

	/**
	 * Set in onServiceConnected and cleared on disconnect.
	 */
	private IPsamManager psam;

	private PsamAPI() {
		super();
	}

	/**
	 * Binding is asynchronous; once connected, the listener gets success with empty data, and it
	 * is not called on disconnect.
	 */
	public static PsamAPI init(Context context, final ReadingPsamListener listener) {
		final PsamAPI api = new PsamAPI();
		api.context = context;

		final Intent intent = new Intent(ACTION_ENCRYPTING);
		intent.setPackage(context.getPackageName());
		intent.setComponent(new ComponentName(BASE_PACKAGE, PSAM_READ_SERVICE));
		api.conn = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LogUtil.d(TAG, "service connected comp: {}", name);
				api.psam = IPsamManager.Stub.asInterface(service);
				if (listener != null)
					listener.onResult(ReadingPsamResult.success(), "");
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				LogUtil.d(TAG, "service disconnected comp: {}", name);
				api.psam = null;
			}

		};
		context.bindService(intent, api.conn, Context.BIND_AUTO_CREATE);

		return api;
	}

	@Override
	public int open() {
		int ret = 0;

		try {
			ret = psam.open();
		} catch (Exception ex) {
			LogUtil.e(TAG, "open error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* start #reading a certain PSAM */
	public int readPsam(byte slot, final ReadingPsamListener listener, int timeout) {
		int ret = 0;

		try {
			// The callback does not read the bundle, so the listener receives only the mapped code
			// with empty data.
			ret = psam.readPsam(slot, new IActionCallback.Stub() {

				@Override
				public void onResult(int code, Bundle bundle) throws RemoteException {
					LogUtil.d(TAG, "reading callback {}", code);
					listener.onResult(ReadingPsamResult.of(code), "");
				}

			}, timeout);
		} catch (Exception ex) {
			LogUtil.e(TAG, "read error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* execute a single #apdu on a certain #psam */
	public int executeApdu(byte slot, String apdu, final ReadingPsamListener listener) {
		int ret = 0;

		try {
			// The response text comes from the bundle under the APDU attribute name and reaches
			// the listener with the mapped code.
			ret = psam.executeApdu(slot, apdu, new IActionCallback.Stub() {

				@Override
				public void onResult(int code, Bundle bundle) throws RemoteException {
					String data = bundle.getString(SmartAttribute.APDU.name());
					LogUtil.d(TAG, "executing callback {}", code);
					listener.onResult(ReadingPsamResult.of(code), data);
				}

			});
		} catch (Exception ex) {
			LogUtil.e(TAG, "execute apdu error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* execute a single #apdu on a certain #psam. timeout supported */
	public int executeApdu(byte slot, String apdu, final ReadingPsamListener listener, int timeout) {
		int ret = 0;

		try {
			// Same as the three-argument form, but the service's timed variant receives the
			// timeout.
			ret = psam.executeApduWithTimeout(slot, apdu, new IActionCallback.Stub() {

				@Override
				public void onResult(int code, Bundle bundle) throws RemoteException {
					String data = bundle.getString(SmartAttribute.APDU.name());
					LogUtil.d(TAG, "executing with timeout callback {}", code);
					listener.onResult(ReadingPsamResult.of(code), data);
				}

			}, timeout);
		} catch (Exception ex) {
			LogUtil.e(TAG, "execute apdu with timeout error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* execute a batch of #apdu on a certain #psam */
	public int executeBatch(byte slot, List<String> apdus, boolean exitOnFail, final ReadingPsamListener listener) {
		int ret = 0;

		try {
			// exitOnFail goes to the service unchanged; the callback returns the list of responses
			// stored under the same APDU key.
			ret = psam.executeBatch(slot, apdus, exitOnFail, new IActionCallback.Stub() {

				@Override
				public void onResult(int code, Bundle bundle) throws RemoteException {
					List<String> data = bundle.getStringArrayList(SmartAttribute.APDU.name());
					LogUtil.d(TAG, "executing batch callback {}", code);
					listener.onResult(ReadingPsamResult.of(code), data);
				}

			});
		} catch (Exception ex) {
			LogUtil.e(TAG, "execute batch error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* execute a batch of #apdu on a certain #psam. timeout supported */
	public int executeBatch(byte slot, List<String> apdus, boolean exitOnFail, final ReadingPsamListener listener,
			int timeout) {
		int ret = 0;

		try {
			// Timed variant of executeBatch; the responses are read the same way.
			ret = psam.executeBatchWithTimeout(slot, apdus, exitOnFail, new IActionCallback.Stub() {

				@Override
				public void onResult(int code, Bundle bundle) throws RemoteException {
					List<String> data = bundle.getStringArrayList(SmartAttribute.APDU.name());
					LogUtil.d(TAG, "executing batch with timeout callback {}", code);
					listener.onResult(ReadingPsamResult.of(code), data);
				}

			}, timeout);
		} catch (Exception ex) {
			LogUtil.e(TAG, "execute batch with timeout error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* finish working with a certain #psam */
	public int finish(byte slot) {
		int ret = 0;

		try {
			ret = psam.finish(slot);
		} catch (Exception ex) {
			LogUtil.e(TAG, "finish error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	@Override
	public int getStatus() {
		// Always 0; the service is not asked.
		return 0;
	}

	@Override
	public int close() {
		int ret = 0;

		try {
			ret = psam.close();
		} catch (Exception ex) {
			LogUtil.e(TAG, "close error : " + ex.getMessage(), ex);
			ret = 9998;
		} finally {
			// Unbinds even when the service call throws.
			unbind();
		}

		return ret;
	}
}
