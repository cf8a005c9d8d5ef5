/*
 * Runs one blocking grab on a dedicated thread. run registers the GUI callback, calls grab, then
 * always cancels and reports through onFinished. interrupt both sets the thread's flag and cancels
 * the connection. Subclasses supply onDisplayMessage and onFinished.
 */
package spos.dev.fgp;

import com.upek.android.ptapi.PtConnectionI;
import com.upek.android.ptapi.PtException;
import com.upek.android.ptapi.callback.PtGuiStateCallback;
import com.upek.android.ptapi.struct.PtGuiSampleImage;

/**
 * Grabs one finger image of the given type on its own thread. onFinished gets the image's bytes,
 * or null when the grab failed.
 */
public abstract class GrabOp extends Thread implements PtGuiStateCallback
{
    private PtConnectionI mConn;
    private byte mImageType;
    /** Receives the sensor's GUI callbacks; null means this operation shows them itself. */
    private PtGuiStateCallback mGuiCallback;

    public GrabOp(PtConnectionI conn, byte imageType, PtGuiStateCallback guiCallback)
    {
        super("Grab type: " + imageType);
        mConn = conn;
        mImageType = imageType;
        mGuiCallback = guiCallback;
    }

    public byte guiStateCallbackInvoke(int guiState, int message, byte progress, PtGuiSampleImage sample,
            byte[] sampleMask) {
        String s = PtHelper.GetGuiStateCallbackMessage(guiState, message, progress);
        if (null != s) onDisplayMessage(s);
        // Maps the thread's interrupted flag to the byte returned to the sensor library: 0 after
        // interrupt(), 1 otherwise.
        return isInterrupted() ? (byte) 0 : (byte) 1;
    }

    @Override
    public void interrupt() {
        // The flag is set before cancel, so a callback arriving during cancel already sees it; a
        // PtException from cancel is ignored.
        super.interrupt();
        try {
            mConn.cancel(0);
        } catch (PtException e) {}
    }

    protected abstract void onDisplayMessage(String msg);

    protected abstract void onFinished(byte[] result);

    @Override
    public void run() {
        byte[] ret = null;
        try {
            // Falls back to this object's guiStateCallbackInvoke when no callback was supplied, so
            // its prompts go to onDisplayMessage.
            mConn.setGUICallbacks(null, mGuiCallback != null ? mGuiCallback : this);
            ret = mConn.grab(mImageType, -2);
        } catch (PtException e) {
            onDisplayMessage("Grab failed - " + e.getMessage());
        }
        // Runs whether or not grab threw, and its own exception is ignored, so onFinished is
        // always reached.
        try {
            mConn.cancel(1);
        } catch (PtException e) {}
        // Called on this grab thread, not the caller's, with ret still null if grab threw.
        onFinished(ret);
    }
}
