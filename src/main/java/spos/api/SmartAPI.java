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
import spos.aidl.INfcManager;
import spos.common.driver.msr.MscInfo;
import spos.common.driver.smart.CardAttribute;
import spos.common.driver.smart.ReadingSmartListener;
import spos.common.driver.smart.ReadingSmartResult;
import spos.common.driver.smart.SmartAttribute;
import spos.common.util.CardUtil;
import spos.common.util.LogUtil;

/**
 * Card functions API class.
 * These functions are card functions like as IC insert, NFC
 * read APDU command execute.
 * 
 */
public final class SmartAPI extends GenericAPI {

    private static final String TAG = "SMT";

    /** ICC service name */
    private static final String ICC_READ_SERVICE = "spos.service.IccReadService";

    /** NFC service name */
    private static final String NFC_READ_SERVICE = "spos.service.NfcReadService";

    /** IC insert intent Action */
    private static final String ACTION_INSERTING = "spos.intent.action.ACTION_INSERTING";

    /** NFC tap intent Action */
    private static final String ACTION_TAPPING = "spos.intent.action.ACTION_TAPPING";

    /** ICC/MSR card service interface */
    private IIccManager icc;

    /** NFC card service interface */
    private INfcManager nfc;

    /**
     * Service connection object
     * This object will be used when connect/bind to NFC service
     */
    private ServiceConnection nfcConn;

    /** Card type, used when execute APDU command */
    private String cardType;

    /**
     * Class constructor.
     */
    private SmartAPI() {

    }

    /**
     * Initialization.
     * 
     * @param context  context of application
     * @param listener listener of initialization
     * @return the API instance
     */
    public static SmartAPI init(Context context, final ReadingSmartListener listener) {
        // Two services are bound with two separate connections. They connect independently and in
        // no fixed order.
        final SmartAPI api = new SmartAPI();
        api.context = context;

        // initialize ICC
        Intent intent = new Intent(ACTION_INSERTING);
        intent.setPackage(context.getPackageName());
        // This explicit component selects the ICC/MSR service.
        intent.setComponent(new ComponentName(BASE_PACKAGE, ICC_READ_SERVICE));

        api.conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(TAG, "service connected comp: {}", name);
                // Whichever of the two connections comes last notifies the listener.
                api.icc = IIccManager.Stub.asInterface(service);
                if (null != listener && api.nfc != null) {
                    listener.onResult(ReadingSmartResult.success(), "", null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(TAG, "service disconnected comp: {}", name);
                api.icc = null;
            }
        };

        // This uses conn; the NFC bind below needs its own connection object so each can be
        // unbound on its own.
        context.bindService(intent, api.conn, Context.BIND_AUTO_CREATE);

        // initialize NFC
        intent = new Intent(ACTION_TAPPING);
        intent.setPackage(context.getPackageName());
        // This explicit component selects the NFC service.
        intent.setComponent(new ComponentName(BASE_PACKAGE, NFC_READ_SERVICE));

        api.nfcConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(TAG, "service connected comp: {}", name);
                api.nfc = INfcManager.Stub.asInterface(service);
                if (null != listener && api.icc != null) {
                    // Success is reported once both services are connected. The card type is
                    // empty and there is no card info.
                    listener.onResult(ReadingSmartResult.success(), "", null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(TAG, "service disconnected comp: {}", name);
                api.nfc = null;
            }
        };

        // The boolean result of this bind is ignored.
        context.bindService(intent, api.nfcConn, Context.BIND_AUTO_CREATE);

        return api;
    }

    /**
     * Open MSR/ICC/NFC card module.
     * 
     * @return ret returned value
     */
    public int open() {
        int ret = 0;
        try {
            // open ICC + MSR module
            ret = icc.open();
            LogUtil.d(TAG, "Icc open result {}", ret);
            if (ret == 0) {
                // open NFC module
                ret = nfc.open();
                LogUtil.d(TAG, "Nfc open result {}", ret);
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "open error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * Read card.
     * 
     * @param listener Reading listener
     * @param timeout  timeout
     * @return ret returned value
     */
    public int readCard(final ReadingSmartListener listener, int timeout) {
        int ret = 0;
        try {
            // The outcome arrives through this callback on a binder thread. ret is only the
            // immediate reply.
            ret = icc.readCard(new IActionCallback.Stub() {
                @Override
                public void onResult(int result, Bundle bundle) throws RemoteException {
                    LogUtil.d(TAG, "reading callback {}", result);

                    // The stored card type decides where every later executeApdu or executeBatch
                    // call is routed. Each read replaces it. It must be a CardAttribute constant
                    // name, or valueOf below throws and those calls return 9998.
                    cardType = bundle.getString(SmartAttribute.CARD_TYPE.name());
                    MscInfo msc = CardUtil.buildMscInfo(bundle);

                    listener.onResult(ReadingSmartResult.of(result), cardType, msc);
                }
            }, timeout);
        } catch (Exception ex) {
            LogUtil.e(TAG, "read error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * Execute APDU command.
     * 
     * @param apdu     APDU command to be executed
     * @param listener Smart listener
     * @return ret returned value
     */
    public int executeApdu(final String apdu, final ReadingSmartListener listener) {
        int ret = 0;
        try {
            // check card type
            if (null == cardType) {
                // -7001 means no card has been read yet. The listener is not called in this case.
                ret = -7001;
                return ret;
            }

            // execute APDU command according to card type
            switch (CardAttribute.valueOf(cardType)) {
            case INTEGRATED_CHIP_CARD:
                ret = icc.executeApdu(apdu, new IActionCallback.Stub() {
                    @Override
                    public void onResult(int result, Bundle bundle) throws RemoteException {
                        String data = bundle.getString(SmartAttribute.APDU.name());
                        LogUtil.d(TAG, "executing callback {}", result);
                        listener.onResult(ReadingSmartResult.of(result), data, null);
                    }
                });
                break;
            case NFC_CARD:
                ret = nfc.executeApdu(apdu, new IActionCallback.Stub() {
                    @Override
                    public void onResult(int result, Bundle bundle) throws RemoteException {
                        String data = bundle.getString(SmartAttribute.APDU.name());
                        LogUtil.d(TAG, "executing callback {}", result);
                        listener.onResult(ReadingSmartResult.of(result), data, null);
                    }
                });
                break;
            case MAGNETIC_STRIP_CARD:
                // A magnetic stripe card cannot take APDU commands. -7003 is both returned and
                // reported to the listener before this method returns.
                ret = -7003;
                listener.onResult(ReadingSmartResult.of(ret), "", null);
                break;
            default:
                // Any other card type is handled the same way as a stripe card.
                ret = -7003;
                listener.onResult(ReadingSmartResult.of(ret), "", null);
                break;
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "execute apdu error : " + ex.getMessage(), ex);
            ret = 9998;
        }

        return ret;
    }

    /**
     * Execute APDU command. This API support customize timeout parameter.
     * 
     * @param apdu     APDU command to be executed
     * @param listener Smart listener
     * @param timeout  timeout
     * @return ret returned value
     */
    public int executeApdu(final String apdu, final ReadingSmartListener listener, int timeout) {
        // This behaves like the two-argument variant, but the service calls take the given
        // timeout.
        int ret = 0;
        try {
            // check card type
            if (null == cardType) {
                ret = -7001;
                return ret;
            }

            // execute APDU command according to card type
            switch (CardAttribute.valueOf(cardType)) {
            case INTEGRATED_CHIP_CARD:
                ret = icc.executeApduWithTimeout(apdu, new IActionCallback.Stub() {
                    @Override
                    public void onResult(int result, Bundle bundle) throws RemoteException {
                        String data = bundle.getString(SmartAttribute.APDU.name());
                        LogUtil.d(TAG, "executing with timeout callback {}", result);
                        listener.onResult(ReadingSmartResult.of(result), data, null);
                    }
                }, timeout);
                break;
            case NFC_CARD:
                ret = nfc.executeApduWithTimeout(apdu, new IActionCallback.Stub() {
                    @Override
                    public void onResult(int result, Bundle bundle) throws RemoteException {
                        String data = bundle.getString(SmartAttribute.APDU.name());
                        LogUtil.d(TAG, "executing with timeout callback {}", result);
                        listener.onResult(ReadingSmartResult.of(result), data, null);
                    }
                }, timeout);
                break;
            case MAGNETIC_STRIP_CARD:
                ret = -7003;
                listener.onResult(ReadingSmartResult.of(ret), "", null);
                break;
            default:
                ret = -7003;
                listener.onResult(ReadingSmartResult.of(ret), "", null);
                break;
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "execute apdu with timeout error : " + ex.getMessage(), ex);
            ret = 9998;
        }

        return ret;
    }

    /**
     * Execute a set of APDU commands.
     * 
     * @param apdus      set of APDU commands to be executed
     * @param exitOnFail if stopped when a command fails
     * @param listener   Smart listener
     * @return ret returned value
     */
    public int executeBatch(final List<String> apdus, final boolean exitOnFail,
            final ReadingSmartListener listener) {
        int ret = 0;
        try {
            // check card type
            if (null == cardType) {
                ret = -7001;
                return ret;
            }

            switch (CardAttribute.valueOf(cardType)) {
            case INTEGRATED_CHIP_CARD:
                // exitOnFail is forwarded so the service decides whether to stop at the first
                // failing command. The replies come back as a list under the APDU key.
                ret = icc.executeBatch(apdus, exitOnFail, new IActionCallback.Stub() {
                    @Override
                    public void onResult(int result, Bundle bundle) throws RemoteException {
                        List<String> data =
                                bundle.getStringArrayList(SmartAttribute.APDU.name());
                        LogUtil.d(TAG, "executing batch callback {}", result);
                        listener.onResult(ReadingSmartResult.of(result), data, null);
                    }
                });
                break;
            case NFC_CARD:
                ret = nfc.executeBatch(apdus, exitOnFail, new IActionCallback.Stub() {
                    @Override
                    public void onResult(int result, Bundle bundle) throws RemoteException {
                        List<String> data =
                                bundle.getStringArrayList(SmartAttribute.APDU.name());
                        LogUtil.d(TAG, "executing batch callback {}", result);
                        listener.onResult(ReadingSmartResult.of(result), data, null);
                    }
                });
                break;
            case MAGNETIC_STRIP_CARD:
                ret = -7003;
                // The cast selects the list overload of onResult, because a bare null would be
                // ambiguous.
                listener.onResult(ReadingSmartResult.of(ret), (List<String>) null, null);
                break;
            default:
                ret = -7003;
                listener.onResult(ReadingSmartResult.of(ret), (List<String>) null, null);
                break;
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "execute batch apdu error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * Execute a set of APDU commands. This API support customize timeout
     * parameter.
     * 
     * @param apdus      set of APDU commands to be executed
     * @param exitOnFail if stopped when a command fails
     * @param listener   Smart listener
     * @param timeout    timeout
     * @return ret returned value
     */
    public int executeBatch(final List<String> apdus, final boolean exitOnFail,
            final ReadingSmartListener listener, int timeout) {
        int ret = 0;
        try {
            // check card type
            if (null == cardType) {
                ret = -7001;
                return ret;
            }

            switch (CardAttribute.valueOf(cardType)) {
            case INTEGRATED_CHIP_CARD:
                ret = icc.executeBatchWithTimeout(apdus, exitOnFail, new IActionCallback.Stub() {
                    @Override
                    public void onResult(int result, Bundle bundle) throws RemoteException {
                        List<String> data =
                                bundle.getStringArrayList(SmartAttribute.APDU.name());
                        LogUtil.d(TAG, "executing batch with timeout callback {}", result);
                        listener.onResult(ReadingSmartResult.of(result), data, null);
                    }
                }, timeout);
                break;
            case NFC_CARD:
                ret = nfc.executeBatchWithTimeout(apdus, exitOnFail, new IActionCallback.Stub() {
                    @Override
                    public void onResult(int result, Bundle bundle) throws RemoteException {
                        List<String> data =
                                bundle.getStringArrayList(SmartAttribute.APDU.name());
                        LogUtil.d(TAG, "executing batch with timeout callback {}", result);
                        listener.onResult(ReadingSmartResult.of(result), data, null);
                    }
                }, timeout);
                break;
            case MAGNETIC_STRIP_CARD:
                ret = -7003;
                listener.onResult(ReadingSmartResult.of(ret), (List<String>) null, null);
                break;
            default:
                ret = -7003;
                listener.onResult(ReadingSmartResult.of(ret), (List<String>) null, null);
                break;
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "execute batch apdu with timeout error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * Finish smart card operation. Powers off the ICC and NFC cards.
     * 
     * @return ret returned value
     */
    public int finish() {
        int ret = 0;
        try {
            // If the ICC call throws, the NFC finish below is skipped and 9998 is returned.
            ret = icc.finish();
            LogUtil.d(TAG, "ICC power off {}", ret);

            // This runs whatever code ICC returned. Only the NFC code is returned; the ICC code is
            // only logged.
            ret = nfc.finish();
            LogUtil.d(TAG, "NFC power off {}", ret);
        } catch (Exception ex) {
            LogUtil.e(TAG, "finish error : " + ex.getMessage(), ex);
            ret = 9998;
        }
        return ret;
    }

    /**
     * Finish smart card operation, same as finish().
     * 
     * @return ret returned value
     */
    public int go() {
        // This is an alias with the same return code.
        return finish();
    }

    public int getStatus() {
        // This always returns 0; the device status is not queried.
        return 0;
    }

    /**
     * Close smart card device and unbind from the card services.
     * 
     * @return ret returned value
     */
    public int close() {
        int ret = 0;
        try {
            // Unlike the other methods, close checks for null, so it still works when a service
            // never connected or has disconnected. The code returned is that of the last service
            // actually closed, or 0 if neither was closed.
            if (null != icc) {
                ret = icc.close();
                LogUtil.d(TAG, "ICC close {}", ret);
            }

            if (null != nfc) {
                ret = nfc.close();
                LogUtil.d(TAG, "NFC close {}", ret);
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "close error : " + ex.getMessage(), ex);
            ret = 9998;
        } finally {
            // Unbinding sits in finally so both connections are released even when a remote close
            // throws.
            unbind();
        }
        return ret;
    }

    /**
     * Unbind from card services.
     */
    @Override
    protected void unbind() {
        // This overrides the inherited unbind so that nfcConn is released too, not only conn.
        try {
            if (null != conn) {
                context.unbindService(conn);
                // Nulling each connection makes a repeated unbind a no-op. Unbinding a connection
                // that is no longer registered throws IllegalArgumentException.
                conn = null;
            }

            if (null != nfcConn) {
                context.unbindService(nfcConn);
                nfcConn = null;
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "unbind service connection error : " + ex.getMessage(), ex);
        }
    }

}
