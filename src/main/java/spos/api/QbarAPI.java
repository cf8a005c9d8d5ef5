package spos.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Map;

import spos.aidl.IActionCallback;
import spos.aidl.IQbarManager;
import spos.common.driver.qbar.QbarInfo;
import spos.common.driver.qbar.RenderAttribute;
import spos.common.driver.qbar.RenderingListener;
import spos.common.driver.qbar.ScanAttribute;
import spos.common.driver.qbar.ScanningListener;
import spos.common.driver.qbar.ScanningResult;
import spos.common.util.LogUtil;

/**
 * Bar/qr functions API class.
 * These functions are QBAR functions like as QBAR generator,
 * QBAR scanner.
 * 
 */
public final class QbarAPI extends GenericAPI {

    private static final String TAG = "QBAR";

    /** QBAR service name */
    private static final String QBAR_SCAN_SERVICE = "spos.service.QbarScanService";

    /** Bar code/QR code scanning intent Action */
    private static final String ACTION_SCANNING = "spos.intent.action.ACTION_SCANNING";

    /**
     * Bar/qr interface object
     * This is remote interface of QBAR service. Through QBAR service
     * to generate/scan bar/qr
     */
    private IQbarManager qbar;

    /**
     * Class constructor. 
     */
    private QbarAPI() {

    }

    /**
     * Initialization.
     * 
     * @param context  context of application
     * @param listener listener of initialization
     * @return the API instance
     */
    public static QbarAPI init(Context context, final ScanningListener listener) {
        // Binding is asynchronous, so init returns before the service is reached. Until
        // onServiceConnected runs, qbar stays null and every call below ends in the catch block
        // and returns 9998.
        final QbarAPI api = new QbarAPI();
        api.context = context;

        Intent intent = new Intent(ACTION_SCANNING);
        intent.setPackage(context.getPackageName());
        // The explicit component selects which remote service is bound.
        intent.setComponent(new ComponentName(BASE_PACKAGE, QBAR_SCAN_SERVICE));

        api.conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(TAG, "service connected comp: {}", name);
                // All later calls go through this proxy. They may be made only after this point.
                api.qbar = IQbarManager.Stub.asInterface(service);
                if (null != listener) {
                    // This is the readiness signal for the caller: success with no data. It fires
                    // on each connect, including a reconnect after the service restarts.
                    listener.onResult(ScanningResult.success(), null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(TAG, "service disconnected comp: {}", name);
                // Clearing the proxy makes calls after a disconnect fail into the catch blocks
                // (9998) instead of going to a dead binder.
                api.qbar = null;
            }
        };

        // BIND_AUTO_CREATE starts the service if it is not running. The boolean result is ignored,
        // so a failed bind shows only as the listener never being called.
        context.bindService(intent, api.conn, Context.BIND_AUTO_CREATE);

        return api;
    }

    /**
     * Open QBAR module.
     * 
     * @return ret returned value
     */
    public int open() {
        int ret = 0;
        try {
            // Any exception is mapped to 9998, including a RemoteException or a null qbar before
            // connection.
            ret = qbar.open();
        } catch (Exception ex) {
            LogUtil.e(TAG, "open error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * Create bar code.
     * 
     * @param info     render requirement parameters
     * @param listener Rendering listener
     * @return ret returned value
     */
    public int createBarCode(QbarInfo info, final RenderingListener listener) {
        int ret = 0;
        try {
            Bundle attr = buildBundle(info);
            // ret is only the immediate reply of the remote call. The rendered image comes later
            // through this callback, on a binder thread rather than the caller's thread.
            ret = qbar.createBar(attr, new IActionCallback.Stub() {
                @Override
                public void onResult(int result, Bundle bundle) throws RemoteException {
                    LogUtil.d(TAG, "rendering callback {}", result);
                    // Keys the service leaves out come back as null data and 0 width and height.
                    byte[] data = bundle.getByteArray(RenderAttribute.RENDER_RESULT.name());
                    int width = bundle.getInt(RenderAttribute.RENDER_WIDTH.name());
                    int height = bundle.getInt(RenderAttribute.RENDER_HEIGHT.name());
                    listener.onResult(ScanningResult.of(result), data, width, height);
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "create error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * Create qr code.
     * 
     * @param info     render requirement parameters
     * @param listener Rendering listener
     * @return ret returned value
     */
    public int createQrCode(QbarInfo info, final RenderingListener listener) {
        int ret = 0;
        try {
            Bundle attr = buildBundle(info);
            ret = qbar.createQr(attr, new IActionCallback.Stub() {
                @Override
                public void onResult(int result, Bundle bundle) throws RemoteException {
                    LogUtil.d(TAG, "rendering callback {}", result);
                    byte[] data = bundle.getByteArray(RenderAttribute.RENDER_RESULT.name());
                    int width = bundle.getInt(RenderAttribute.RENDER_WIDTH.name());
                    int height = bundle.getInt(RenderAttribute.RENDER_HEIGHT.name());
                    listener.onResult(ScanningResult.of(result), data, width, height);
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "create error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * Create bar + qr code.
     * 
     * @param info     render requirement parameters
     * @param listener Rendering listener
     * @return ret returned value
     */
    public int createQbar(QbarInfo info, final RenderingListener listener) {
        int ret = 0;
        try {
            Bundle attr = buildBundle(info);
            ret = qbar.createQbar(attr, new IActionCallback.Stub() {
                @Override
                public void onResult(int result, Bundle bundle) throws RemoteException {
                    LogUtil.d(TAG, "rendering callback {}", result);
                    byte[] data = bundle.getByteArray(RenderAttribute.RENDER_RESULT.name());
                    int width = bundle.getInt(RenderAttribute.RENDER_WIDTH.name());
                    int height = bundle.getInt(RenderAttribute.RENDER_HEIGHT.name());
                    listener.onResult(ScanningResult.of(result), data, width, height);
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "create error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * Scan bar code.
     * 
     * @param listener Scanning listener
     * @param timeout  timeout
     * @return ret returned value
     */
    public int scanBarCode(final ScanningListener listener, int timeout) {
        int ret = 0;
        try {
            // The timeout is passed through unchanged; its unit is whatever the service expects.
            ret = qbar.scanBar(new IActionCallback.Stub() {
                @Override
                public void onResult(int result, Bundle bundle) throws RemoteException {
                    LogUtil.d(TAG, "scanning callback {}", result);
                    byte[] data = bundle.getByteArray(ScanAttribute.SCAN_RESULT.name());
                    listener.onResult(ScanningResult.of(result), data);
                }
            }, timeout);
        } catch (Exception ex) {
            LogUtil.e(TAG, "scan error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * Scan qr code.
     * 
     * @param listener Scanning listener
     * @param timeout  timeout
     * @return ret returned value
     */
    public int scanQrCode(final ScanningListener listener, int timeout) {
        int ret = 0;
        try {
            ret = qbar.scanQr(new IActionCallback.Stub() {
                @Override
                public void onResult(int result, Bundle bundle) throws RemoteException {
                    LogUtil.d(TAG, "scanning callback {}", result);
                    byte[] data = bundle.getByteArray(ScanAttribute.SCAN_RESULT.name());
                    listener.onResult(ScanningResult.of(result), data);
                }
            }, timeout);
        } catch (Exception ex) {
            LogUtil.e(TAG, "scan error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * Scan bar + qr code.
     * 
     * @param listener Scanning listener
     * @param timeout  timeout
     * @return ret returned value
     */
    public int scanQbar(final ScanningListener listener, int timeout) {
        int ret = 0;
        try {
            ret = qbar.scanQbar(new IActionCallback.Stub() {
                @Override
                public void onResult(int result, Bundle bundle) throws RemoteException {
                    LogUtil.d(TAG, "scanning callback {}", result);
                    byte[] data = bundle.getByteArray(ScanAttribute.SCAN_RESULT.name());
                    listener.onResult(ScanningResult.of(result), data);
                }
            }, timeout);
        } catch (Exception ex) {
            LogUtil.e(TAG, "scan error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * Finish QBAR operation. Nothing to do here, always succeeds.
     * 
     * @return ret returned value
     */
    public int finish() {
        // This always returns 0 and never contacts the service.
        return 0;
    }

    public int getStatus() {
        // This always returns 0; the device status is not queried.
        return 0;
    }

    /**
     * Close QBAR device and unbind from the QBAR service.
     * 
     * @return ret returned value
     */
    public int close() {
        int ret = 0;
        try {
            // If close is called before connection or after a disconnect, qbar is null and this
            // returns 9998.
            ret = qbar.close();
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

    /**
     * Build argument to be handled.
     */
    private Bundle buildBundle(QbarInfo info) {
        // build attribute bundle
        Bundle attr = new Bundle();
        // Keys are the enum constant names. The render callbacks read width and height back under
        // the same names.
        attr.putString(RenderAttribute.RENDER_TYPE.name(), info.getRenderType());
        attr.putString(RenderAttribute.RENDER_MESSAGE.name(), info.getMessage());
        attr.putInt(RenderAttribute.RENDER_WIDTH.name(), info.getWidth());
        attr.putInt(RenderAttribute.RENDER_HEIGHT.name(), info.getHeight());

        // put custom hints to bundle
        if (!info.getHints().isEmpty()) {
            // Hints are written after the fixed attributes, so a hint whose key equals an
            // attribute name replaces that attribute. getHints() must not return null.
            for (Map.Entry<String, String> entry : info.getHints().entrySet()) {
                attr.putString(entry.getKey(), entry.getValue());
            }
        }

        return attr;
    }
}
