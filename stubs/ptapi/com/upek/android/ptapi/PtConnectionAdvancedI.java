/* Stand-in for the fingerprint sensor's PTAPI library (native code and a device, served by no registry). */
package com.upek.android.ptapi;

import com.upek.android.ptapi.struct.PtInfo;

public interface PtConnectionAdvancedI extends PtConnectionI {

    PtInfo info() throws PtException;

    void formatInternalNVM(int flags, Object params, Object callback) throws PtException;

    void calibrate(int type) throws PtException;
}
