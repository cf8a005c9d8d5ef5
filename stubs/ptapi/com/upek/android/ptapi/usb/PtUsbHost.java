/* Stand-in for the fingerprint sensor's PTAPI library (native code and a device, served by no registry). */
package com.upek.android.ptapi.usb;

import android.content.Context;

import com.upek.android.ptapi.PtException;
import com.upek.android.ptapi.PtSensor;

public class PtUsbHost {

    /** Throws when the stand-in's sensor is unplugged. */
    public static void PtUsbCheckDevice(Context context, int flags) throws PtException {
        if (!PtSensor.attached) {
            throw new PtException(PtSensor.NO_DEVICE);
        }
    }
}
