/* Stand-in for the fingerprint sensor's PTAPI library (native code and a device, served by no registry). */
package com.upek.android.ptapi.usb;

import android.content.Context;

import com.upek.android.ptapi.PtException;

public class PtUsbHost {

    /** The stand-in's sensor is always attached. */
    public static void PtUsbCheckDevice(Context context, int flags) throws PtException {
    }
}
