/* Stand-in for the fingerprint sensor's PTAPI library (native code and a device, served by no registry). */
package com.upek.android.ptapi.struct;

/** A template given to the sensor: the record itself (form 3) or a stored slot (form -128). */
public class PtInputBir {
    public int form;
    public PtBir bir;
    public int slotNr;
}
