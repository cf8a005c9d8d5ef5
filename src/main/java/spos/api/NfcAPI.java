/*
 * Wraps a remote NFC service: init binds to a service in the base package and, once Android
 * reports the connection, stores its binder proxy in the nfc field, which the disconnect callback
 * clears again. Each operation forwards its arguments to that proxy and wraps the caller's
 * TappingListener in an IActionCallback stub. The stub unpacks the Bundle answer into a
 * TappingResult plus a string or string list. Any thrown exception becomes the return value 9998.
 * The only order the code relies on is that the service be connected before other calls, and close
 * releases the device and then unbinds.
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
import spos.aidl.INfcManager;
import spos.common.driver.nfc.TappingListener;
import spos.common.driver.nfc.TappingResult;
import spos.common.driver.smart.SmartAttribute;
import spos.common.util.LogUtil;

/**
 * This class gives method to use NFC functionality such as reading NFC tag and
 * sending APDU with managed NFC reading hardware
 */
public final class NfcAPI extends GenericAPI {

    /**
     * Action set on the binding intent; the service actually bound is named by the explicit
     * component built from BASE_PACKAGE and NFC_READ_SERVICE.
     */
    private static final String ACTION_TAPPING = "spos.intent.action.ACTION_TAPPING";
    private static final String NFC_READ_SERVICE = "spos.service.NfcReadService";
    
    private static final String TAG = "NFC";

    /**
     * Binder proxy shared by every operation; it is null until onServiceConnected runs and again
     * after onServiceDisconnected, and a call made while it is null throws inside the try and
     * comes back as 9998.
     */
    private INfcManager nfc;

    private NfcAPI() {

    }

	/**
	 * get NFCApi instance
	 * @param context
	 * @param listener : callback listener when onServiceConnected method is executed.
	 * @return
	 */
	public static NfcAPI init(final Context context, final TappingListener listener) {
	    // Binding is asynchronous, so the instance returned here has no proxy yet; the listener
	    // passed in is the only signal that it has become usable.
	    final NfcAPI api = new NfcAPI();
        api.context = context;
        final Intent intent = new Intent(ACTION_TAPPING);
        intent.setPackage(context.getPackageName());
        intent.setComponent(new ComponentName(BASE_PACKAGE,
                NFC_READ_SERVICE));
        api.conn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(TAG, "service connected comp: {}", name);
                api.nfc = INfcManager.Stub.asInterface(service);
                // The ready signal reuses the tapping listener shape: a success result with an
                // empty answer string.
                if(listener != null) {
                	listener.onResult(TappingResult.success(),"");
                }
            }

            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(TAG, "service disconnected comp: {}", name);
                // Clearing the proxy makes later calls fail into 9998 rather than use a dead
                // binder until the service connects again.
                api.nfc = null;
            }
        };
        // BIND_AUTO_CREATE lets Android create the service for this binding if it is not already
        // running.
        context.bindService(intent, api.conn, Context.BIND_AUTO_CREATE);
        return api;
    }

    /*
     * (non-Javadoc)
     * 
     * @see spos.api.GenericAPI#open()
     */
	@Override
    public int open() {
        int ret = 0;
        try {
            ret = nfc.open();
        } catch (Exception ex) {
            LogUtil.e(TAG, "open error : " + ex.getMessage(), ex);
            // Any exception, including the one raised while the proxy is still null or a
            // RemoteException from the binder, is logged and reported as 9998; every method below
            // uses the same mapping.
            ret = 9998;
        }
        return ret;
    }

    /**
     * start to polling and read NFC tag
     * 
     * @param listener
     * @param timeout
     * @return
     */
    public int tapCard(final TappingListener listener, int timeout) {
        int ret = 0;
        try {
            // The int returned is the service's immediate answer to the request; the tapping
            // outcome reaches the listener separately through this callback.
            ret = nfc.tapCard(new IActionCallback.Stub() {
                public void onResult(int result, Bundle bundle) throws RemoteException {
                    LogUtil.d(TAG, "tapping callback {}", result);
                    // Bundle.getInt yields 0 when the NFC_TYPE key is absent, so a result without
                    // a type still reaches the listener, with the answer "0".
                    int type = bundle.getInt(SmartAttribute.NFC_TYPE.name());
                    listener.onResult(TappingResult.of(result), String.valueOf(type));
                }
            }, timeout);
        } catch (Exception ex) {
            LogUtil.e(TAG, "tap error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * execute APDU to read NFC tag which has been tapped
     * 
     * @param apdu
     * @param listener
     *            receives the answer from NFC tag card
     * @return
     */
    public int executeApdu(String apdu, final TappingListener listener) {
        int ret = 0;
        try {
            // The answer is read under the APDU key; getString gives null if the service left it
            // out, and that null is passed on to the listener unchanged.
            ret = nfc.executeApdu(apdu, new IActionCallback.Stub() {
                public void onResult(int result, Bundle bundle) throws RemoteException {
                    String apduAnswer = bundle.getString(SmartAttribute.APDU.name());
                    LogUtil.d(TAG, "executing callback {}", result);
                    listener.onResult(TappingResult.of(result), apduAnswer);
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "execute apdu error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see spos.api.NfcAPI#executeApdu(java.lang.String, spos.common.driver.nfc.TappingListener)
     */
    public int executeApdu(String apdu, final TappingListener listener, int timeout) {
        int ret = 0;
        try {
            // Same as the two-argument form but uses the service's timeout variant, passing
            // timeout through without checking its value.
            ret = nfc.executeApduWithTimeout(apdu, new IActionCallback.Stub() {
                public void onResult(int result, Bundle bundle) throws RemoteException {
                    String apduAnswer = bundle.getString(SmartAttribute.APDU.name());
                    LogUtil.d(TAG, "executing with timeout callback {}", result);
                    listener.onResult(TappingResult.of(result), apduAnswer);
                }
            }, timeout);
        } catch (Exception ex) {
            LogUtil.e(TAG, "execute apdu with timeout error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * execute APDU in batch to read NFC tag which has been tapped
     * 
     * @param apdus
     * @param exitOnFail
     *            to force stop reading if the execution of command is failed
     * @param listener
     *            receives the list of answers from NFC tag card
     * @return
     */
    public int executeBatch(List<String> apdus, boolean exitOnFail, final TappingListener listener) {
        int ret = 0;
        try {
            ret = nfc.executeBatch(apdus, exitOnFail, new IActionCallback.Stub() {
                public void onResult(int result, Bundle bundle) throws RemoteException {
                    // For batches the APDU key holds a string list rather than one string, so the
                    // listener gets the list form of onResult, with null if the key is missing.
                    List<String> apdusAnswer = bundle.getStringArrayList(SmartAttribute.APDU.name());
                    LogUtil.d(TAG, "executing batch callback {}", result);
                    listener.onResult(TappingResult.of(result), apdusAnswer);
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "execute batch apdu error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * @param apdus
     * @param exitOnFail
     * @param listener
     * @param timeout
     * @return
     */
    public int executeBatch(List<String> apdus, boolean exitOnFail, final TappingListener listener, int timeout) {
        int ret = 0;
        try {
            ret = nfc.executeBatchWithTimeout(apdus, exitOnFail, new IActionCallback.Stub() {
                public void onResult(int result, Bundle bundle) throws RemoteException {
                    List<String> apdusAnswer = bundle.getStringArrayList(SmartAttribute.APDU.name());
                    LogUtil.d(TAG, "executing batch with timeout callback {}", result);
                    listener.onResult(TappingResult.of(result), apdusAnswer);
                }
            }, timeout);
        } catch (Exception ex) {
            LogUtil.e(TAG, "execute batch apdu with timeout error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /*
     * @see
     * spos.api.NfcAPI#finish()
     */
    @Override
    public int finish() {
        int ret = 0;
        try {
            // Unlike close, finish only forwards to the service and keeps the binding.
            ret = nfc.finish();
        } catch (Exception ex) {
            LogUtil.e(TAG, "finish error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see spos.api.GenericAPI#go()
     */
    @Override
    public int go() {
        return finish();        
    }
    
    /*
     * Get Status (non-Javadoc)
     * 
     * @see spos.api.GenericAPI#getStatus()
     */
    @Override
    public int getStatus() {
        // Answers 0 without contacting the service, so it does not reflect whether the proxy is
        // connected.
        return 0;
    }

	/*
     * (non-Javadoc)
     * 
     * @see spos.api.NfcAPI#close()
     */
    @Override
    public int close() {
        int ret = 0;
        try {
            ret = nfc.close();
        } catch (Exception ex) {
            LogUtil.e(TAG, "close error : " + ex.getMessage(), ex);
            ret = 9998;
        } finally {
            // Unbinding sits in finally so the connection is released even when the proxy is null
            // or the remote close throws; only init binds, so a closed instance is not rebound.
            unbind();
        }
        return ret;
    }

}
