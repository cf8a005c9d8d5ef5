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
import spos.aidl.IIccManager;
import spos.common.driver.icc.InsertingListener;
import spos.common.driver.icc.InsertingResult;
import spos.common.driver.smart.SmartAttribute;
import spos.common.util.LogUtil;

/**
 * Client for the ICC read service. Every device call goes through the binder proxy in icc. That
 * field is null until onServiceConnected runs and is set back to null when the service process
 * goes away.
 */
public final class IccAPI extends GenericAPI {
    private static final String TAG = "ICC";
    private static final String ACTION_INSERTING = "spos.intent.action.ACTION_INSERTING";
    private static final String ICC_READ_SERVICE = "spos.service.IccReadService";
    private IIccManager icc;

    /**
     * This method will not block.
     * If connection established, listener will be notified.
     * Apps should call this method before calling rest APIs.
     *
     * @param context  app context
     * @param listener need listener to get result back
     */
    public static IccAPI init(Context context, InsertingListener listener) {
        final IccAPI api = new IccAPI();
        api.context = context;
        Intent intent = new Intent(ACTION_INSERTING);
        intent.setPackage(context.getPackageName());
        // The explicit component names the exact service to bind, in the service package rather
        // than the caller's.
        intent.setComponent(new ComponentName(BASE_PACKAGE,
                ICC_READ_SERVICE));
        api.conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(TAG, "service connected comp: {}", name);
                // asInterface wraps the remote binder in a proxy, so every later call is a
                // cross-process transaction that can throw RemoteException.
                api.icc = IIccManager.Stub.asInterface(service);
                // A null listener is allowed here. Only a successful connection is reported;
                // disconnection just clears the field.
                if (listener != null) {
                    listener.onResult(InsertingResult.success(), "");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(TAG, "service disconnected comp: {}", name);
                // Android calls this when the service process dies, not on unbindService. After
                // this, calls hit a null icc and end in the catch blocks with 9998.
                api.icc = null;
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running. bindService returns before
        // onServiceConnected runs, so a call made right after init still sees a null icc and gets
        // 9998.
        context.bindService(intent, api.conn, Context.BIND_AUTO_CREATE);
        return api;
    }

    @Override
    public int open() {
        try {
            // Before connection, or after the service died, icc is null. The NullPointerException
            // is caught below and gives 9998, the same as a remote failure.
            return icc.open();
        } catch (Exception ex) {
            LogUtil.e(TAG, "open error : " + ex.getMessage(), ex);
            return 9998;
        }
    }

    /**
     * Insert card, wait for user operation.
     * Result will be notified by callback, and is asynchronous
     *
     * @param listener listen insertingCard callback
     * @param timeout  max timeout
     * @return code from the service, 9998 on error
     */
    public int insertCard(final InsertingListener listener, int timeout) {
        int ret = 0;
        try {
            // The return value only says how the service took the request. The card result arrives
            // later in onResult on a binder thread, not on the caller's thread.
            ret = icc.insertCard(new IActionCallback.Stub() {
                @Override
                public void onResult(int code, Bundle attr) throws RemoteException {
                    LogUtil.d(TAG, "inserting callback {}", code);
                    // listener is used without a null check, so callers must pass one, unlike
                    // init.
                    listener.onResult(InsertingResult.of(code), "");
                }
            }, timeout);
        } catch (Exception ex) {
            LogUtil.e(TAG, "insert error : " + ex.getMessage(), ex);
            return 9998;
        }
        return ret;
    }

    /**
     * Execute apdu, wait for return.
     * Result will be notified by callback, and is asynchronous
     *
     * @param apdu     apdu command
     * @param listener result data
     * @return code from the service, 9998 on error
     */
    public int executeApdu(String apdu, final InsertingListener listener) {
        int ret = 0;
        try {
            ret = icc.executeApdu(apdu, new IActionCallback.Stub() {
                @Override
                public void onResult(int code, Bundle attr) throws RemoteException {
                    // Bundle.getString yields null when the APDU key is absent, and that null is
                    // handed to the listener as the response.
                    String rtn = attr.getString(SmartAttribute.APDU.name());
                    LogUtil.d(TAG, "executing callback {}", code);
                    listener.onResult(InsertingResult.of(code), rtn);
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "execute apdu error : " + ex.getMessage(), ex);
            return 9998;
        }
        return ret;
    }


    /**
     * Execute apdu, wait for return.
     * Result will be notified by callback, and is asynchronous
     *
     * @param apdu     apdu command
     * @param listener result data
     * @param timeout  max timeout
     * @return code from the service, 9998 on error
     */
    public int executeApdu(String apdu, final InsertingListener listener, int timeout) {
        int ret = 0;
        try {
            // Same flow as the two-argument overload, but through the service's timeout variant;
            // timeout is passed on unchanged.
            ret = icc.executeApduWithTimeout(apdu, new IActionCallback.Stub() {
                @Override
                public void onResult(int code, Bundle attr) throws RemoteException {
                    String rtn = attr.getString(SmartAttribute.APDU.name());
                    LogUtil.d(TAG, "executing with timeout callback {}", code);
                    listener.onResult(InsertingResult.of(code), rtn);
                }
            }, timeout);
        } catch (Exception ex) {
            LogUtil.e(TAG, "execute apdu with timeout error : " + ex.getMessage(), ex);
            return 9998;
        }
        return ret;
    }


    /**
     * Execute apdu batch, wait for return.
     * Result will be notified by callback, and is asynchronous
     *
     * @param listener   result data
     * @param apdus      apdu command batch
     * @param exitOnFail whether to stop executing the rest of the batch on failure
     * @return code from the service, 9998 on error
     */
    public int executeBatch(List<String> apdus, boolean exitOnFail, final InsertingListener listener) {
        int ret = 0;
        try {
            ret = icc.executeBatch(apdus, exitOnFail, new IActionCallback.Stub() {
                @Override
                public void onResult(int code, Bundle attr) throws RemoteException {
                    // A batch reply is a string list under the same APDU key. getStringArrayList
                    // gives null if the key is missing.
                    List<String> rtn = attr.getStringArrayList(SmartAttribute.APDU.name());
                    LogUtil.d(TAG, "executing batch callback {}", code);
                    listener.onResult(InsertingResult.of(code), rtn);
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "execute batch apdu error : " + ex.getMessage(), ex);
            return 9998;
        }
        return ret;
    }


    /**
     * Execute apdu batch, wait for return.
     * Result will be notified by callback, and is asynchronous
     *
     * @param listener   result data
     * @param apdus      apdu command batch
     * @param exitOnFail whether to stop executing the rest of the batch on failure
     * @param timeout    max timeout
     * @return code from the service, 9998 on error
     */
    public int executeBatch(List<String> apdus, boolean exitOnFail, final InsertingListener listener,
                            int timeout) {
        int ret = 0;
        try {
            ret = icc.executeBatchWithTimeout(apdus, exitOnFail, new IActionCallback.Stub() {
                @Override
                public void onResult(int code, Bundle attr) throws RemoteException {
                    List<String> rtn = attr.getStringArrayList(SmartAttribute.APDU.name());
                    LogUtil.d(TAG, "executing batch with timeout callback {}", code);
                    listener.onResult(InsertingResult.of(code), rtn);
                }
            }, timeout);
        } catch (Exception ex) {
            LogUtil.e(TAG, "execute batch apdu with timeout error : " + ex.getMessage(), ex);
            return 9998;
        }
        return ret;
    }

    @Override
    public int finish() {
        try {
            return icc.finish();
        } catch (Exception ex) {
            LogUtil.e(TAG, "finish error : " + ex.getMessage(), ex);
            return 9998;
        }
    }

    /**
     * go makes no remote call of its own and behaves exactly like finish.
     */
    @Override
    public int go() {
        return finish();
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public int close() {
        try {
            // unbind in finally runs whether close returns, throws or hits a null icc, so the
            // binding is always released. icc itself is not cleared, because unbinding does not
            // invoke onServiceDisconnected.
            return icc.close();
        } catch (Exception ex) {
            LogUtil.e(TAG, "close error : " + ex.getMessage(), ex);
            return 9998;
        } finally {
            unbind();
        }
    }

    private IccAPI() {
    }
}
