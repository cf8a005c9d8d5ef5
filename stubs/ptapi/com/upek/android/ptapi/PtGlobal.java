/* Stand-in for the fingerprint sensor's PTAPI library (native code and a device, served by no registry). */
package com.upek.android.ptapi;

import android.content.Context;

public class PtGlobal {

    public PtGlobal(Context context) {
    }

    public void initialize() throws PtException {
    }

    public void terminate() throws PtException {
    }

    /** Opens the one sensor there is; of the DSN, only its nvmprefix is read. */
    public PtConnectionI open(String dsn) throws PtException {
        PtSensor sensor = new PtSensor();
        int at = dsn.indexOf("nvmprefix=");
        sensor.nvmPrefix = at < 0 ? null : dsn.substring(at + "nvmprefix=".length());
        return sensor;
    }
}
