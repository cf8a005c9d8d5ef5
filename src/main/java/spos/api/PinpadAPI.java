/*
 * Wraps a remote PIN entry service in the same way: init binds to a service in the base package
 * and keeps the connected binder proxy in the pin field until the service disconnects. Offline and
 * online PIN requests come in two forms. The blocking calls return the PIN string, or an empty
 * string on any exception. The callback variants turn the Bundle's PIN entry and result code into
 * a ReadingPinpadResult for a ReadingPinpadListener, and return 9998 on any exception. close
 * releases the device and unbinds.
 */
package spos.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import spos.aidl.IActionCallback;
import spos.aidl.IPinpadManager;
import spos.common.driver.pinpad.PinpadAttribute;
import spos.common.driver.pinpad.ReadingPinpadListener;
import spos.common.driver.pinpad.ReadingPinpadResult;
import spos.common.util.LogUtil;

/**
 * This class gives methods to get online PIN and offline PIN with IPP device
 */
public final class PinpadAPI extends GenericAPI {
    private static final String ACTION_PINING = "spos.intent.action.ACTION_PINING";
    private static final String PIN_PAD_SERVICE = "spos.service.PinPadService";
    private static final String TAG = "PIN";
    
    /**
     * Null before the asynchronous bind completes and after disconnection; no listener is told
     * when it becomes available, so early calls end in 9998 or an empty string.
     */
    private IPinpadManager pin;

    private PinpadAPI() {

    }

	/**
	 * get PinpadAPI instance
	 * 
	 * @param context
	 * @return
	 */
    public static PinpadAPI init(final Context context) {
    	final PinpadAPI api = new PinpadAPI();
        api.context = context;
        final Intent intent = new Intent(ACTION_PINING);
        intent.setPackage(context.getPackageName());
        intent.setComponent(new ComponentName(BASE_PACKAGE,
                PIN_PAD_SERVICE));
        api.conn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(TAG, "service connected comp: {}", name);
                api.pin = IPinpadManager.Stub.asInterface(service);
            }

            public void onServiceDisconnected(ComponentName name) {
            	LogUtil.d(TAG, "service disconnected comp: {}", name);
                api.pin = null;
            }
        };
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
            ret = pin.open();
        } catch (Exception ex) {
            LogUtil.e(TAG, "open error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * get Offline PIN (blocking)
     * 
     * @return
     */
    @Deprecated
    public String getOfflinePin() {
        try {
            // Blocks the calling thread until the remote call returns the PIN.
            return pin.getOfflinePin();
        } catch (Exception ex) {
            LogUtil.e(TAG, "offline pin error {}", ex.getMessage(), ex);
            // An empty string stands for any failure, so it cannot be told apart from an empty PIN
            // returned by the service.
            return "";
        }
    }

    /**
     * Get Offline Pin in non-blocking mode. PinpadListener receive the offline
     * pin in the callback after execution complete.
     * 
     * @param listener
     * @return
     */
    public int getOfflinePin(final ReadingPinpadListener listener) {
        int ret = 0;
        try {
            // The service method here is readOfflinePin, not getOfflinePin; the PIN arrives in the
            // Bundle under the PIN key and is null if the key is absent.
            ret = pin.readOfflinePin(new IActionCallback.Stub() {
                public void onResult(int i, Bundle bundle) throws RemoteException {
                    LogUtil.d(TAG, "offline2 callback {}", i);
                    String offlinePin = bundle.getString(PinpadAttribute.PIN.name());
                    listener.onResult(ReadingPinpadResult.of(i), offlinePin);
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "offline2 pin error {}", ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * @param index
     * @param account
     * @return
     */
    @Deprecated
    public String getOnlinePin(String index, String account) {
        try {
            // index and account are passed as given; any exception, including one from a null
            // proxy, yields an empty string as in the offline form.
            return pin.getOnlinePin(index, account);
        } catch (Exception ex) {
            LogUtil.e(TAG, "online pin error {}", ex.getMessage(), ex);
            return "";
        }
    }

    /**
     * Get Online Pin with listener. The result of execution will be passed to
     * registered listener.
     * 
     * @param index
     * @param account
     * @param listener
     * @return
     */
    public int getOnlinePin(String index, String account, final ReadingPinpadListener listener) {
        int ret = 0;
        try {
            // Callback form of the online request: the result code i becomes a ReadingPinpadResult
            // and the PIN string from the Bundle goes to the listener with it.
            ret = pin.readOnlinePin(index, account, new IActionCallback.Stub() {
                public void onResult(int i, Bundle bundle) throws RemoteException {
                    LogUtil.d(TAG, "online2 callback {}", i);
                    String onlinePin = bundle.getString(PinpadAttribute.PIN.name());
                    listener.onResult(ReadingPinpadResult.of(i), onlinePin);
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "online2 pin error {}", ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }
    
    /*
     * Get Status (non-Javadoc)
     * 
     * @see spos.api.GenericAPI#getStatus()
     */
    @Override
    public int getStatus() {
        // Returns 0 without querying the service.
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see spos.api.GenericAPI#close()
     */
    @Override
    public int close() {
        int ret = 0;
        try {
            ret = pin.close();
        } catch (Exception ex) {
            LogUtil.e(TAG, "close error : " + ex.getMessage(), ex);
            ret = 9998;
        } finally {
            // Runs whether the remote close returned or threw, so close releases the binding in
            // both cases.
            unbind();
        }
        return ret;
    }

}
