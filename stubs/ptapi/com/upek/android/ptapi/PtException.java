/* Stand-in for the fingerprint sensor's PTAPI library (native code and a device, served by no registry). */
package com.upek.android.ptapi;

public class PtException extends Exception {

    private final int code;

    public PtException(int code) {
        super("PTAPI error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
