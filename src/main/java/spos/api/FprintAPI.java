/*
 * Client for a fingerprint service in another package, reached by binding an Android service and
 * talking to it through the IFingerManager AIDL interface. init creates the wrapper, binds with an
 * explicit component, and stores the proxy in finger once onServiceConnected fires; disconnection
 * clears it again. open, enroll, verify and grab forward to the proxy and turn each AIDL callback
 * into a call on the matching listener, reading the data from a Bundle key named after a
 * FingerAttribute constant. Any exception, including a call made while finger is still null, is
 * logged and mapped to 9998; close always unbinds afterwards.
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
import spos.aidl.IFingerManager;
import spos.common.driver.finger.EnrollingListener;
import spos.common.driver.finger.FingerAttribute;
import spos.common.driver.finger.GrabbingListener;
import spos.common.driver.finger.IdentifyingResult;
import spos.common.driver.finger.VerifyingListener;
import spos.common.util.LogUtil;

/**
 * Fingerprint API class bound to the fingerprint service.
 */
public final class FprintAPI extends GenericAPI {
    
    private static final String TAG = "FP";

    // Define action to identify finger
	private static final String ACTION_IDENTIFYING = "spos.intent.action.ACTION_IDENTIFYING";

    // Define package and service for binding by intent
	private static final String FINGER_PRINT_SERVICE = "spos.service.FingerPrintService";
	
	/**
	 * Null until the service connects and again after it disconnects.
	 */
	private IFingerManager finger;
	
	private FprintAPI() {
	}

	/**
	 * Binding is asynchronous: init returns before finger is set, so calls made before the
	 * listener reports success fail with 9998.
	 */
	public static FprintAPI init(Context ctx, VerifyingListener listener) {
		// create wrapper object
		final FprintAPI api = new FprintAPI();
		// set context
		api.context = ctx;
		// create intent
		final Intent intent = new Intent(ACTION_IDENTIFYING);
		// set package name
		intent.setPackage(ctx.getPackageName());
		// set component
		intent.setComponent(new ComponentName(BASE_PACKAGE, FINGER_PRINT_SERVICE));
		
		// create service connection
		api.conn = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				LogUtil.d(TAG, "service disconnected comp: {}", name);
				// clear variables
				api.finger = null;
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LogUtil.d(TAG, "service connected comp: {}", name);
				// get service object
				api.finger = IFingerManager.Stub.asInterface(service);
				// The listener is optional; when present it gets a success result and false once
				// the proxy is available.
				if(listener != null) {
					// call callback
					listener.onResult(IdentifyingResult.success(), false);
				}
			}
		};
		// bind service to android
		ctx.bindService(intent, api.conn, Context.BIND_AUTO_CREATE);
		return api;
	}
	
	public int open() {
		int ret = 0;
		try {
		    ret = finger.open();
		} catch (Exception ex) {
		    LogUtil.e(TAG, "open error : " + ex.getMessage(), ex);
		    ret = 9998;
		}
		return ret;
	}
	
	public int enroll(Bundle attr, EnrollingListener listener, int timeout) {
		int ret = 0;
		try {
		    // The returned int is the service's immediate status; the enrollment outcome and
		    // template arrive later in onResult, with retn mapped through IdentifyingResult.of.
		    ret = finger.enroll(attr, new IActionCallback.Stub() {

                @Override
                public void onResult(int retn, Bundle result) throws RemoteException {
                    LogUtil.d(TAG, "enrolling callback {}", retn);
                    byte[] data = result.getByteArray(FingerAttribute.ENROLL_TEMPLATE.name());
                    listener.onResult(IdentifyingResult.of(retn), data);
                }
		    }, timeout);
		} catch (Exception ex) {
		    LogUtil.e(TAG, "enroll error : " + ex.getMessage(), ex);
		    ret = 9998;
		}
		return ret;
	}
	
	public int verify(final byte[] template, VerifyingListener listener, int timeout) {
		int ret = 0;
		try {
		    // The match result is read as a boolean from the Bundle, so a missing key reads as
		    // false.
		    ret = finger.verify(template, new IActionCallback.Stub() {
                @Override
                public void onResult(int retn, Bundle result) throws RemoteException {
                    LogUtil.d(TAG, "verifying callback {}", retn);
                    boolean data = result.getBoolean(FingerAttribute.VERIFY_RESULT.name());
                    listener.onResult(IdentifyingResult.of(retn), data);     
                }
		    }, timeout);
		} catch (Exception ex) {
		    LogUtil.e(TAG, "enroll error : " + ex.getMessage(), ex);
		    ret = 9998;
		}
		return ret;
	}
	
	public int grab(GrabbingListener listener, int timeout) {
		int ret = 0;
		try {
		    // The grabbed image bytes are read from the GRAB_DATA key of the callback Bundle.
		    ret = finger.grab(new IActionCallback.Stub() {
                @Override
                public void onResult(int retn, Bundle result) throws RemoteException {
                    LogUtil.d(TAG, "grabbing callback {}", retn);
                    byte[] data = result.getByteArray(FingerAttribute.GRAB_DATA.name());
                    listener.onResult(IdentifyingResult.of(retn), data); 
                }
		    }, timeout);
		} catch (Exception ex) {
		    LogUtil.e(TAG, "grab error : " + ex.getMessage(), ex);
		    ret = 9998;
		}
		return ret;
	}

	public int getStatus() {
		// Always 0; the service is not asked.
		return 0;
	}
	
	public int close() {
	    int ret = 0;
		try {
		    ret = finger.close();
		} catch (Exception ex) {
		    LogUtil.e(TAG, "close error : " + ex.getMessage(), ex);
		    ret = 9998;
		} finally {
		    // Unbinding sits in finally so the binding is released even when the remote close
		    // throws or finger is null.
		    unbind();
		}
		return ret;
	}

}
