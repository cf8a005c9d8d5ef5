/* Stand-in for the terminal's device manager (com.belrotec.manager.service), under Robolectric. */
package spos.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.belrotec.manager.service.SPManagerService;

import java.util.HashMap;
import java.util.Map;

import spos.aidl.IActionCallback;

/**
 * Registers a stand-in for each of the manager's services, for the very Intent its API binds
 * with, and holds what is presented to the devices: a card, PSAMs in their slots, a PIN typed, a
 * code in front of the scanner, a finger on the sensor.
 */
public final class DeviceManager {

    public static final String PACKAGE = "com.belrotec.manager.service";
    /** The code a device answers when nothing is presented to it. */
    public static final int NOTHING_PRESENTED = 1;
    /** The code of an APDU batch in which an answer was not 9000. */
    public static final int APDU_FAILED = 2;

    public Card card;
    public final Map<Byte, Card> psams = new HashMap<>();
    public String pin;
    public String code;
    public String finger;

    public final IccReadService icc = new IccReadService(this);
    public final EmvTranService emv = new EmvTranService(this);
    public final LedLightService led = new LedLightService();
    public final ThermalPrintService printer = new ThermalPrintService();
    public final SystemService system = new SystemService();
    public final SPManagerService xfs = new SPManagerService();

    public DeviceManager(Application app) {
        register(app, "spos.intent.action.ACTION_INSERTING", "spos.service.IccReadService", icc);
        register(app, "spos.intent.action.ACTION_TAPPING", "spos.service.NfcReadService", new NfcReadService(this));
        register(app, "spos.intent.action.ACTION_READING", "spos.service.IdReadService", new IdReadService(this));
        register(app, "spos.intent.action.ACTION_SWIPING", "spos.service.MsrReadService", new MsrReadService(this));
        register(app, "spos.intent.action.ACTION_ENCRYPTING", "spos.service.PsamReadService", new PsamReadService(this));
        register(app, "spos.intent.action.ACTION_TRANSACTING", "spos.service.EmvTranService", emv);
        register(app, "spos.intent.action.ACTION_LIGHTING", "spos.service.LedLightService", led);
        register(app, "spos.intent.action.ACTION_PINING", "spos.service.PinPadService", new PinPadService(this));
        register(app, "spos.intent.action.ACTION_PRINTING", "spos.service.ThermalPrintService", printer);
        register(app, "spos.intent.action.ACTION_SCANNING", "spos.service.QbarScanService", new QbarScanService(this));
        register(app, "spos.intent.action.ACTION_INSTALLING", "spos.service.SystemService", system);
        register(app, "spos.intent.action.ACTION_IDENTIFYING", "spos.service.FingerPrintService",
                new FingerPrintService(this));
        register(app, "com.belrotec.xfs.manager", "com.belrotec.manager.service.SPManagerService", xfs);
    }

    private static void register(Application app, String action, String service, IBinder binder) {
        Intent intent = new Intent(action);
        intent.setPackage(app.getPackageName());
        ComponentName component = new ComponentName(PACKAGE, service);
        intent.setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
    }

    /** The card presented, when it is of the given CardAttribute type: what a reader of that type sees. */
    Card card(String type) {
        return card != null && type.equals(card.type) ? card : null;
    }

    /** Lets the main looper run, so that the bindings made since reach onServiceConnected. */
    public static void connect() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reports code and attr through the callback; the call itself was taken, so it answers 0. */
    static int reply(IActionCallback cb, int code, Bundle attr) throws RemoteException {
        cb.onResult(code, attr);
        return 0;
    }
}
