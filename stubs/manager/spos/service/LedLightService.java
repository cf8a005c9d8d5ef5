/* Stand-in for the terminal's device manager (com.belrotec.manager.service): the LEDs. */
package spos.service;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

import spos.aidl.IActionCallback;
import spos.aidl.ILedManager;
import spos.common.driver.led.LedBlinkAttribute;

/**
 * Keeps each LED's state, by LedLightAttribute name, and the blinks asked for.
 */
public class LedLightService extends ILedManager.Stub {

    public final Map<String, Boolean> leds = new HashMap<>();
    public int blinks;

    @Override
    public int open() {
        return 0;
    }

    /** Only the colours in the Bundle change. */
    @Override
    public int lightLed(Bundle attr) {
        for (String colour : attr.keySet()) {
            leds.put(colour, attr.getBoolean(colour));
        }
        return 0;
    }

    /** Counts the blinks and reports when they are done. */
    @Override
    public int blink(Bundle attr, IActionCallback cb) throws RemoteException {
        blinks += attr.getInt(LedBlinkAttribute.TIMES.name());
        return DeviceManager.reply(cb, 0, new Bundle());
    }

    @Override
    public int close() {
        return 0;
    }
}
