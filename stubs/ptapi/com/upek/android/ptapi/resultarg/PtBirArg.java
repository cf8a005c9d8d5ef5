/* Stand-in for the fingerprint sensor's PTAPI library (native code and a device, served by no registry). */
package com.upek.android.ptapi.resultarg;

import com.upek.android.ptapi.struct.PtBir;

public class PtBirArg {
    public PtBir value;
}
