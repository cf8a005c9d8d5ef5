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
import spos.aidl.IIdManager;
import spos.common.driver.icc.InsertingListener;
import spos.common.driver.icc.InsertingResult;
import spos.common.driver.id.IdInfo;
import spos.common.driver.id.ReadingIdListener;
import spos.common.driver.id.ReadingIdResult;
import spos.common.driver.smart.SmartAttribute;
import spos.common.util.LogUtil;

/**
 * Client for the ID read service. The proxy in the field id is null until onServiceConnected runs
 * and after the service process goes away. Every method below catches the resulting
 * NullPointerException and returns 9998.
 */
public final class IdAPI extends GenericAPI {
    private static final String TAG = "ID";
    private static final String ACTION_READING = "spos.intent.action.ACTION_READING";
    private static final String ID_READ_SERVICE = "spos.service.IdReadService";
    private IIdManager id;

    /**
     * This method will not block.
     * If connection established, listener will be notified.
     * Apps should call this method before calling rest APIs.
     *
     * @param context  app context
     * @param listener need listener to get result back
     */
    public static IdAPI init(Context context, ReadingIdListener listener) {
        final IdAPI api = new IdAPI();
        api.context = context;
        Intent intent = new Intent(ACTION_READING);
        intent.setPackage(context.getPackageName());
        // The explicit component picks the exact service to bind, which lives in the service
        // package rather than the caller's.
        intent.setComponent(new ComponentName(BASE_PACKAGE,
                ID_READ_SERVICE));
        api.conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(TAG, "service connected comp: {}", name);
                api.id = IIdManager.Stub.asInterface(service);
                // listener may be null here. On connection it receives success with no IdInfo.
                if (listener != null) {
                    listener.onResult(ReadingIdResult.success(), null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(TAG, "service disconnected comp: {}", name);
                // Runs only when the service process is lost, not after unbind() in close.
                api.id = null;
            }
        };
        // Binding is asynchronous; calls made before onServiceConnected fire on a null id and get
        // 9998.
        context.bindService(intent, api.conn, Context.BIND_AUTO_CREATE);
        return api;
    }

    /**
     * open Id reader.
     *
     * @return code from the service, 9998 on error
     */
    @Override
    public int open() {
        try {
            // A null id (not yet connected, or disconnected) lands in the catch and gives 9998.
            return id.open();
        } catch (Exception ex) {
            LogUtil.e(TAG, "open error : " + ex.getMessage(), ex);
            return 9998;
        }
    }

    /**
     * read identity card, wait for user operation.
     * Result will be notified by callback, and is asynchronous
     *
     * @param listener listen readId callback
     * @param timeout  max timeout
     * @return code from the service, 9998 on error
     */
    public int readId(final ReadingIdListener listener, int timeout) {
        int ret = 0;
        try {
            // The returned code only reflects how the service accepted the request. The card data
            // comes later through onResult on a binder thread.
            ret = id.readId(new IActionCallback.Stub() {
                @Override
                public void onResult(int code, Bundle attr) throws RemoteException {
                    LogUtil.d(TAG, "reading callback {}", code);
                    // This local named id shadows the field id inside the callback; the field is
                    // not read or changed here.
                    IdInfo id = buildIdFromBundle(attr);
                    // listener is dereferenced without a null check, so it must be non-null.
                    listener.onResult(ReadingIdResult.of(code), id);
                }
            }, timeout);
        } catch (Exception ex) {
            LogUtil.e(TAG, "read error : " + ex.getMessage(), ex);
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
            ret = id.executeApdu(apdu, new IActionCallback.Stub() {
                @Override
                public void onResult(int code, Bundle attr) throws RemoteException {
                    // getString returns null when the APDU key is missing, and the listener then
                    // receives null as the response.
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
            // Same as the two-argument overload, but routed to the service's timeout variant with
            // timeout unchanged.
            ret = id.executeApduWithTimeout(apdu, new IActionCallback.Stub() {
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
            ret = id.executeBatch(apdus, exitOnFail, new IActionCallback.Stub() {
                @Override
                public void onResult(int code, Bundle attr) throws RemoteException {
                    // The batch reply is a list under the APDU key, or null if the key is absent.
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
            ret = id.executeBatchWithTimeout(apdus, exitOnFail, new IActionCallback.Stub() {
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

    /**
     * Finish read id.
     *
     * @return code from the service, 9998 on error
     */
    @Override
    public int finish() {
        try {
            return id.finish();
        } catch (Exception ex) {
            LogUtil.e(TAG, "finish error : " + ex.getMessage(), ex);
            return 9998;
        }
    }

    @Override
    public int go() {
        // go issues no separate remote call; it is finish under another name.
        return finish();
    }

    @Override
    public int getStatus() {
        return 0;
    }

    /**
     * close Id reader.
     *
     * @return code from the service, 9998 on error
     */
    @Override
    public int close() {
        try {
            // unbind in finally runs on every path, including a null id, so the binding is
            // released even when close fails.
            return id.close();
        } catch (Exception ex) {
            LogUtil.e(TAG, "close error : " + ex.getMessage(), ex);
            return 9998;
        } finally {
            unbind();
        }
    }

    private IdAPI() {
    }

    private IdInfo buildIdFromBundle(Bundle bundle) {
        IdInfo idInfo = new IdInfo();
        idInfo.setName(bundle.getString("name"));
        idInfo.setGender(bundle.getString("gender"));
        idInfo.setNation(bundle.getString("nation"));
        idInfo.setBirthday(bundle.getString("birthday"));
        idInfo.setAddress(bundle.getString("address"));
        idInfo.setNumber(bundle.getString("number"));
        return idInfo;
    }
}
