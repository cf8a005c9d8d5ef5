/* Stand-in for the fingerprint sensor's PTAPI library (native code and a device, served by no registry). */
package com.upek.android.ptapi.callback;

import com.upek.android.ptapi.struct.PtGuiSampleImage;

/** Told of each step while the sensor captures; answering 0 cancels the capture. */
public interface PtGuiStateCallback {

    /** guiState bit: message holds one of the GUI_MSG codes. */
    int GUI_STATE_MESSAGE = 0x1;
    /** guiState bit: progress holds the percentage done. */
    int GUI_STATE_PROGRESS = 0x2;

    int GUI_MSG_PUT_FINGER = 1;
    int GUI_MSG_KEEP_FINGER = 2;
    int GUI_MSG_LIFT_FINGER = 3;
    int GUI_MSG_BAD_QUALITY = 4;

    byte guiStateCallbackInvoke(int guiState, int message, byte progress, PtGuiSampleImage sample, byte[] sampleMask);
}
