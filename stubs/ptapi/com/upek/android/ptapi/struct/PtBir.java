/* Stand-in for the fingerprint sensor's PTAPI library (native code and a device, served by no registry). */
package com.upek.android.ptapi.struct;

/** A biometric record: header fields and the template data. */
public class PtBir {
    public int factorsMask;
    public int formatID;
    public int formatOwner;
    public int headerVersion;
    public int purpose;
    public int quality;
    public int type;
    public byte[] data;
}
