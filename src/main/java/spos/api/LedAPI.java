/*
 * Drives the terminal's LEDs through a bound Android service. init binds to a service in
 * BASE_PACKAGE and, once connected, stores the binder proxy in the led field. lightLed and blink
 * turn a LedInfo into a Bundle keyed by attribute enum names and forward it over the binder. The
 * led field is null until onServiceConnected runs and again after a disconnect, so open, lightLed
 * and blink called then hit a caught exception and return 9998. close always unbinds, whatever the
 * service call does.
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
import spos.aidl.ILedManager;
import spos.common.driver.led.LedBlinkAttribute;
import spos.common.driver.led.LedInfo;
import spos.common.driver.led.LedLightAttribute;
import spos.common.driver.led.LightingListener;
import spos.common.driver.led.LightingResult;
import spos.common.util.LogUtil;

public final class LedAPI extends GenericAPI {
    private static final String TAG = "LED";
    private static final String ACTION_LIGHTING = "spos.intent.action.ACTION_LIGHTING";
    private static final String LED_LIGHT_SERVICE = "spos.service.LedLightService";
    private ILedManager led;

    /**
     * This method will return immediately and is asynchronous
     * if connection established, listener will be notify.
     * Apps should call this method before calling light or blink api
     *
     * @param context  app context
     * @param listener need listener to get result back
     */
    public static LedAPI init(Context context, LightingListener listener) {
        final LedAPI api = new LedAPI();
        api.context = context;
        Intent intent = new Intent(ACTION_LIGHTING);
        intent.setPackage(context.getPackageName());
        intent.setComponent(new ComponentName(BASE_PACKAGE,
                LED_LIGHT_SERVICE));
        // The listener hears only about a successful connection; if the bind never connects, it is
        // never called.
        api.conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(TAG, "service connected comp: {}", name);
                api.led = ILedManager.Stub.asInterface(service);
                if (listener != null) {
                    listener.onResult(LightingResult.success());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(TAG, "service disconnected comp: {}", name);
                api.led = null;
            }
        };
        // BIND_AUTO_CREATE lets the system create the service if it is not already running, so
        // callers do not have to start it first.
        context.bindService(intent, api.conn, Context.BIND_AUTO_CREATE);
        return api;
    }

    @Override
    public int open() {
        try {
            return led.open();
        } catch (Exception ex) {
            LogUtil.e(TAG, "open error : " + ex.getMessage(), ex);
            return 9998;
        }
    }

    /**
     * set led on/off.
     *
     * @param info LedInfo include what you want to do with led
     * @return code from the service, 9998 on error
     */
    public int lightLed(LedInfo info) {
        int ret = 0;
        try {
            // The Bundle is built inside the try, so an exception while reading info also yields
            // 9998.
            Bundle attr = buildLightBundle(info);
            ret = led.lightLed(attr);
        } catch (Exception ex) {
            LogUtil.e(TAG, "light error : " + ex.getMessage(), ex);
            return 9998;
        }
        return ret;
    }

    /**
     * blink led
     *
     * @param info LedInfo include what you want to do with led
     * @return code from the service, 9998 on error
     */
    public int blink(LedInfo info, final LightingListener listener) {
        int ret = 0;
        try {
            Bundle attr = buildBlinkBundle(info);
            // The return value is the service's immediate code for accepting the request, while
            // the outcome of the blink arrives later through listener as LightingResult.of(code).
            ret = led.blink(attr, new IActionCallback.Stub() {
                @Override
                public void onResult(int code, Bundle attr) throws RemoteException {
                    LogUtil.d(TAG, "blinking callback {}", code);
                    listener.onResult(LightingResult.of(code));
                }
            });
        } catch (Exception ex) {
            LogUtil.e(TAG, "blinking error : " + ex.getMessage(), ex);
            return 9998;
        }
        return ret;
    }

    /**
     * close led
     *
     * @return code from the service, 9998 on error
     */
    @Override
    public int close() {
        int ret = 0;
        try {
            // Because of this check, close before a connection or after a disconnect returns 0
            // without calling the service, and the binding is still released.
            if (led != null) {
                ret = led.close();
                LogUtil.d(TAG, "LED close {}", ret);
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "close error : " + ex.getMessage(), ex);
            return 9998;
        } finally {
            unbind();
        }
        return ret;
    }

    private LedAPI() {
    }

    /**
     * Only colours whose selector returns true get a key; the matching isXOn value says on or off.
     * For example, blue() true with isBlueOn() false and the other selectors false yields a single
     * entry, BLUE=false.
     */
    private Bundle buildLightBundle(LedInfo info) {
        Bundle attr = new Bundle();
        if (info.blue()) {
            attr.putBoolean(LedLightAttribute.BLUE.name(), info.isBlueOn());
        }
        if (info.yellow()) {
            attr.putBoolean(LedLightAttribute.YELLOW.name(), info.isYellowOn());
        }
        if (info.green()) {
            attr.putBoolean(LedLightAttribute.GREEN.name(), info.isGreenOn());
        }
        if (info.red()) {
            attr.putBoolean(LedLightAttribute.RED.name(), info.isRedOn());
        }
        return attr;
    }

    /**
     * Unlike the light bundle, all three blink values are always written, whatever LedInfo holds.
     */
    private Bundle buildBlinkBundle(LedInfo info) {
        Bundle attr = new Bundle();
        attr.putInt(LedBlinkAttribute.BLINK_TYPE.name(), info.getBlinkType());
        attr.putInt(LedBlinkAttribute.TIMES.name(), info.getTimes());
        attr.putInt(LedBlinkAttribute.INTERVAL.name(), info.getInterval());
        return attr;
    }

}
