package spos.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import spos.aidl.IActionCallback;
import spos.aidl.ISystemManager;
import spos.common.driver.sys.InstallingListener;
import spos.common.driver.sys.InstallingResult;
import spos.common.util.LogUtil;

/**
 * System functions API class.
 * These functions are system functions like as installing
 * and uninstalling applications.
 * 
 */
public final class SysAPI extends GenericAPI {

    private static final String TAG = "SYS";

    /** System service name */
    private static final String SYSTEM_SERVICE = "spos.service.SystemService";

    /** System intent Action */
    private static final String ACTION_INSTALLING = "spos.intent.action.ACTION_INSTALLING";

    /**
     * System interface object
     * This is remote interface of System service. Through System service
     * to do install/uninstall application
     */
    private ISystemManager sys;

    /**
     * Class constructor.
     */
    private SysAPI() {

    }

    /**
     * Initialization.
     * 
     * @param context  context of application
     * @param listener listener of initialization
     * @return the API instance
     */
    public static SysAPI init(Context context, final InstallingListener listener) {
        // This follows the same pattern as the other APIs. sys stays null until the service
        // connects, and the listener then gets success with an empty message.
        final SysAPI api = new SysAPI();
        api.context = context;

        Intent intent = new Intent(ACTION_INSTALLING);
        intent.setPackage(context.getPackageName());
        // This explicit component selects the system service.
        intent.setComponent(new ComponentName(BASE_PACKAGE, SYSTEM_SERVICE));

        api.conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(TAG, "service connected comp: {}", name);
                api.sys = ISystemManager.Stub.asInterface(service);
                if (null != listener) {
                    listener.onResult(InstallingResult.success(), "");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(TAG, "service disconnected comp: {}", name);
                api.sys = null;
            }
        };

        // The boolean result of this bind is ignored.
        context.bindService(intent, api.conn, Context.BIND_AUTO_CREATE);

        return api;
    }

    /**
     * Open system module.
     * 
     * @return ret returned value
     */
    public int open() {
        int ret = 0;
        try {
            // This returns 9998 if called before the connection or after a disconnect, when sys is
            // null.
            ret = sys.open();
        } catch (Exception ex) {
            LogUtil.e(TAG, "open error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * Install an application.
     * 
     * @param path     application APK file path
     * @param listener Installing listener
     * @return ret returned value
     */
    public int install(String path, final InstallingListener listener) {
        int ret = 0;
        try {
            // The result of the installation comes later through this callback on a binder thread.
            // ret is only the immediate reply of the service.
            ret = sys.install(path, new IActionCallback.Stub() {
                @Override
                public void onResult(int result, Bundle bundle) throws RemoteException {
                    // The text sits under the "message" key. It is null if the service leaves that
                    // key out.
                    String message = bundle.getString("message");
                    LogUtil.d(TAG, "installing callback {}, {}", result, message);
                    listener.onResult(InstallingResult.of(result), message);
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "install error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * Uninstall an existed application.
     * 
     * @param packageName application package name
     * @param listener    Installing listener
     * @return ret returned value
     */
    public int uninstall(String packageName, final InstallingListener listener) {
        int ret = 0;
        try {
            ret = sys.uninstall(packageName, new IActionCallback.Stub() {
                @Override
                public void onResult(int result, Bundle bundle) throws RemoteException {
                    // Uninstall uses the same "message" key as install.
                    String message = bundle.getString("message");
                    LogUtil.d(TAG, "uninstalling callback {}, {}", result, message);
                    listener.onResult(InstallingResult.of(result), message);
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "uninstall error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * Close system module.
     * 
     * @return ret returned value
     */
    public int close() {
        int ret = 0;
        try {
            ret = sys.close();
        } catch (Exception ex) {
            LogUtil.e(TAG, "close error : " + ex.getMessage(), ex);
            ret = 9998;
        } finally {
            // Unbinding sits in finally so the connection is released even when the remote close
            // fails.
            unbind();
        }
        return ret;
    }

}
