package spos.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import spos.aidl.IActionCallback;
import spos.aidl.IMsrManager;
import spos.common.driver.msr.SwipingListener;
import spos.common.driver.msr.SwipingResult;
import spos.common.util.CardUtil;
import spos.common.util.LogUtil;

/**
 * Client for the MSR read service. msr is null until onServiceConnected and after the service
 * process dies, so calls made then end in 9998.
 */
public final class MsrAPI extends GenericAPI {
    private static final String TAG = "MSR";
    private static final String ACTION_SWIPING = "spos.intent.action.ACTION_SWIPING";
    private static final String MSR_READ_SERVICE = "spos.service.MsrReadService";
    private IMsrManager msr;

    /**
     * This method will not block.
     * If connection established, listener will be notified.
     * Apps should call this method before calling rest APIs.
     *
     * @param context  app context
     * @param listener need listener to get result back
     */
    public static MsrAPI init(Context context, SwipingListener listener) {
        final MsrAPI api = new MsrAPI();
        api.context = context;
        Intent intent = new Intent(ACTION_SWIPING);
        intent.setPackage(context.getPackageName());
        // The explicit component targets the exact service in the service package.
        intent.setComponent(new ComponentName(BASE_PACKAGE,
                MSR_READ_SERVICE));
        api.conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(TAG, "service connected comp: {}", name);
                api.msr = IMsrManager.Stub.asInterface(service);
                if (listener != null) {
                    // On connection the listener gets success with no card info; a null listener
                    // is skipped.
                    listener.onResult(SwipingResult.success(), null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(TAG, "service disconnected comp: {}", name);
                api.msr = null;
            }
        };
        context.bindService(intent, api.conn, Context.BIND_AUTO_CREATE);
        return api;
    }

    /**
     * open MSR device.
     *
     * @return code from the service, 9998 on error
     */
    @Override
    public int open() {
        try {
            return msr.open();
        } catch (Exception ex) {
            LogUtil.e(TAG, "open error : " + ex.getMessage(), ex);
            return 9998;
        }
    }

    /**
     * swipe card, wait for user operation.
     * Result will be notified by callback, and is asynchronous
     *
     * @param listener listen swipeCard callback
     * @param timeout  max timeout
     * @return code from the service, 9998 on error
     */
    public int swipeCard(final SwipingListener listener, int timeout) {
        int ret = 0;
        try {
            // The returned code only reflects acceptance of the request. The card data arrives
            // later in onResult on a binder thread.
            ret = msr.swipeCard(new IActionCallback.Stub() {
                @Override
                public void onResult(int code, Bundle attr) throws RemoteException {
                    LogUtil.d(TAG, "swiping callback {}", code);
                    // CardUtil.buildMscInfo turns the reply bundle into card info before the
                    // listener sees it. listener must be non-null.
                    listener.onResult(SwipingResult.of(code), CardUtil.buildMscInfo(attr));
                }
            }, timeout);
        } catch (Exception ex) {
            LogUtil.e(TAG, "swipe error : " + ex.getMessage(), ex);
            // The error code is stored in ret instead of returned directly; the caller still gets
            // 9998.
            ret = 9998;
        }
        return ret;
    }

    /**
     * finish MSR reading.
     *
     * @return code from the service, 9998 on error
     */
    @Override
    public int finish() {
        try {
            return msr.finish();
        } catch (Exception ex) {
            LogUtil.e(TAG, "finish error : " + ex.getMessage(), ex);
            return 9998;
        }
    }

    @Override
    public int go() {
        return finish();
    }

    @Override
    public int getStatus() {
        return 0;
    }

    /**
     * close MSR device.
     *
     * @return code from the service, 9998 on error
     */
    @Override
    public int close() {
        try {
            // unbind in finally runs even when msr is null or the remote close throws.
            return msr.close();
        } catch (Exception ex) {
            LogUtil.e(TAG, "close error : " + ex.getMessage(), ex);
            return 9998;
        } finally {
            unbind();
        }
    }

    private MsrAPI() {
    }

}
