/*
 * Wraps a remote IEmvManager that is reached by binding to a transaction service in BASE_PACKAGE.
 * init returns at once and sets emv only when the connection arrives, notifying the optional
 * listener. Each transaction step builds a Bundle with EmvUtil, calls the matching remote method
 * and, on a zero return, reads that step's result string from the same bundle into the response.
 * Failures are reported as return codes instead of exceptions, and close also unbinds.
 */
package spos.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

import spos.aidl.IEmvManager;
import spos.common.driver.emv.Aid;
import spos.common.driver.emv.EmvParameter;
import spos.common.driver.emv.EmvResponse;
import spos.common.driver.emv.EmvTag;
import spos.common.driver.emv.TransactingListener;
import spos.common.driver.emv.TransactingResult;
import spos.common.driver.emv.TransactionAttribute;
import spos.common.util.EmvUtil;
import spos.common.util.LogUtil;

public final class EmvAPI extends GenericAPI {

	private final static String TAG = "EMV";
	private final static String EMV_TRAN_SERVICE = "spos.service.EmvTranService";
	private final static String ACTION_TRANSACTING = "spos.intent.action.ACTION_TRANSACTING";

	/**
	 * Null until connected. Only getEmvTag checks it; the other methods reach it inside try
	 * blocks, so a null emv ends in their catch handlers.
	 */
	private IEmvManager emv;

	/**
	 * Private, so instances only come from init, which also starts the binding.
	 */
	private EmvAPI() {
	}

	public static EmvAPI init(Context context) {
		return init(context, null);
	}

	/**
	 * The listener is called once with success when the service connects. Nothing calls it if
	 * binding fails or the service disconnects.
	 */
	public static EmvAPI init(Context context, TransactingListener listener) {
		final EmvAPI api = new EmvAPI();

		api.context = context;

		Intent i = new Intent(ACTION_TRANSACTING);
		i.setPackage(context.getPackageName());
		i.setComponent(new ComponentName(BASE_PACKAGE, EMV_TRAN_SERVICE));
		api.conn = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName compName, IBinder iBinder) {
				LogUtil.d(TAG, "service connected comp: {}", compName);

				api.emv = IEmvManager.Stub.asInterface(iBinder);

				if (listener != null) {
					listener.onResult(TransactingResult.success(), "");
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName compName) {
				LogUtil.d(TAG, "service disconnected comp: {}", compName);

				api.emv = null;
			}
		};
		// The bind result is not checked and the API is returned before emv is set, so early calls
		// hit a null emv.
		context.bindService(i, api.conn, Context.BIND_AUTO_CREATE);

		return api;
	}

	public int open() {
		int ret = 0;

		try {
			ret = emv.open();
		} catch (Exception ex) {
			LogUtil.e(TAG, "open error : " + ex.getMessage(), ex);
			// Any exception, including a null emv before the connection, is reported as 9998.
			ret = 9998;
		}

		return ret;
	}

	public int configTransaction(EmvParameter parameter) {
		int ret = 0;

		try {
			Bundle bundle = EmvUtil.buildEmvParameter(parameter);
			ret = emv.configTx(bundle);
		} catch (Exception ex) {
			LogUtil.e(TAG, "config error : {}", ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	public int initTransaction(EmvParameter parameter, EmvResponse response) {
		int ret = 0;

		try {
			Bundle bundle = EmvUtil.buildEmvFactor(parameter);
			ret = emv.initTx(bundle);
			if (ret == 0) {
				// The init result is read under the enum constant's name as the Bundle key and
				// parsed into the response.
				String result = bundle.getString(TransactionAttribute.RESPONSE_INIT_RESULT.name());
				response = EmvUtil.extractInitResponse(result, response);
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, "init error : {}", ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	public int doTransaction(EmvParameter parameter, EmvResponse response) {
		int ret = 0;

		try {
			Bundle bundle = EmvUtil.buildEmvTransaction(parameter);
			ret = emv.doTx(bundle);
			if (ret == 0) {
				String result = bundle.getString(TransactionAttribute.RESPONSE_TX_RESULT.name());
				response = EmvUtil.extractTxResponse(result, response);
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, "do error : {}", ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	public int completeTransaction(EmvParameter parameter, EmvResponse response) {
		int ret = 0;

		try {
			Bundle bundle = EmvUtil.buildEmvComplete(parameter);
			ret = emv.completeTx(bundle);
			if (ret == 0) {
				String result = bundle.getString(TransactionAttribute.RESPONSE_COMPLETE_RESULT.name());
				response = EmvUtil.extractCompleteResponse(result, response);
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, "complete error : {}", ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	public List<Aid> getAids(int timeout) {
		List<Aid> result = null;
		try {
			String aids = emv.getAidList(timeout);

			// A null list returns null; an empty string also leaves result null.
			if (aids == null) {
				return result;
			}

			if (aids != null && aids.length() > 0) {
				result = EmvUtil.extractAidList(aids);
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, "get aid error : {}", ex.getMessage(), ex);
		}
		return result;
	}

	public EmvTag getEmvTag(String name) {
		EmvTag result = null;

		if (emv == null) {
			return result;
		}

		// Names shorter than four characters are not sent and yield null.
		if (name != null && name.length() >= 4) {
			try {
				String value = emv.readEmvTagValue(name);
				if (value != null) {
					result = EmvTag.of(name);
					result.setValue(value);
				}
				LogUtil.d(TAG, "get emv tag {} : {}", name, result);
			} catch (Exception ex) {
				LogUtil.e(TAG, "get tag error : {}", ex.getMessage(), ex);
			}
		}

		return result;
	}

	public String getPan() {
		
		// Returns null when the tag is absent, while the track getters return an empty string.
		EmvTag tag5a = getEmvTag(EmvTag.TAG_PAN);
		if (tag5a != null) {
			return tag5a.getValue();
		}
		
		return null; 
	}

	public String getTrack1() {

		EmvTag tag56 = getEmvTag(EmvTag.TAG_TRACK1_DATA);
		if (tag56 != null) {
			return tag56.getValue();
		}
		
		return "";
	}

	public String getTrack2() {

		EmvTag tag57 = getEmvTag(EmvTag.TAG_TRACK_2_EQV_DATA);
		if (tag57 != null) {
			// Replaces each 'D' with '=', for example 1234D5678 becomes 1234=5678.
			return tag57.getValue().replace('D', '='); 
		}

		return "";
	}

	public int endTransaction() {
		int ret = 0;

		try {
			ret = emv.endTx();
		} catch (Exception ex) {
			LogUtil.e(TAG, "end error : {}", ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	public int getStatus() {
		// Always returns 0 without contacting the service.
		return 0;
	}

	public int close() {
		int ret = 0;

		try {
			ret = emv.close();
		} catch (Exception ex) {
			LogUtil.e(TAG, "close error : {}", ex.getMessage(), ex);
			ret = 9998;
		} finally {
			// In finally, so the binding is released even when the remote close throws.
			unbind();
		}

		return ret;
	}
}
