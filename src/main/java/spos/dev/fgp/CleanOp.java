/*
 * Deletes every finger stored on a PtConnectionI device, on its own thread. run first writes
 * enrollment limits into the version-5 session configuration. delete then registers this object as
 * the GUI callback, logs how many fingers the device holds and deletes them all. Progress and
 * error text go to the subclass through onDisplayMessage, and onFinished is called with null at
 * the end of run, after a PtException as well. interrupt sets the thread flag, which the GUI
 * callback turns into a 0 return, and also asks the connection to cancel.
 */
package spos.dev.fgp;

import android.util.Log;

import com.upek.android.ptapi.PtConnectionI;
import com.upek.android.ptapi.PtException;
import com.upek.android.ptapi.callback.PtGuiStateCallback;
import com.upek.android.ptapi.struct.PtFingerListItem;
import com.upek.android.ptapi.struct.PtGuiSampleImage;
import com.upek.android.ptapi.struct.PtSessionCfgV5;

public abstract class CleanOp extends Thread implements PtGuiStateCallback
{
    private static short SESSION_CFG_VERSION = 5;

    private PtConnectionI mConn;

    public CleanOp(PtConnectionI conn)
    {
        super("Clean id: ");
        mConn = conn;
    }

    // <editor-fold defaultstate="collapsed" desc=" PtGuiStateCallback ">

    public byte guiStateCallbackInvoke(int guiState, int message, byte progress, PtGuiSampleImage sample,
            byte[] sampleMask) {
        String s =
                PtHelper.GetGuiStateCallbackMessage(guiState, message, progress);
        if (null != s) onDisplayMessage(s);
        // Returns 0 to the connection invoking this callback once interrupt has set the flag, and
        // 1 while the thread runs on.
        return isInterrupted() ? (byte) 0 : (byte) 1;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Thread ">

    @Override
    public void interrupt() {
        super.interrupt();
        try {
            mConn.cancel(0);
        } catch (PtException e) {}
    }

    protected abstract void onDisplayMessage(String msg);

    protected abstract void onFinished(Object result);

    @Override
    public void run() {
        try {
            // If the session configuration cannot be read or written, the exception skips delete,
            // so no finger is removed.
            modifyEnrollmentType();
            Log.d("BANK","start delete");
            delete();
            Log.d("BANK","end delete");
        } catch (PtException e) {
            if (e.getCode() == -1111) {}
        }
        // cancel(1) runs whether delete succeeded or failed, before onFinished is reported.
        try {
            mConn.cancel(1);
        } catch (PtException e) {}
        onFinished(null);
    }

    private void modifyEnrollmentType() throws PtException {
        try {
            PtSessionCfgV5 cfg =
                    (PtSessionCfgV5) mConn.getSessionCfgEx(SESSION_CFG_VERSION);
            cfg.enrollMinTemplates = 3;
            cfg.enrollMaxTemplates = 5;
            mConn.setSessionCfgEx(SESSION_CFG_VERSION, cfg);
        } catch (PtException ex) {
            onDisplayMessage("Unable to set session cfg - " + ex.getMessage());
            throw ex;
        }
    }

    private void delete() throws PtException {
        try {
            mConn.setGUICallbacks(null, this);

            // Delete All Fingers
            PtFingerListItem[] fingers = mConn.listAllFingers();
            Log.d("CLEAN", "FM stores " + (fingers == null ? 0 : fingers.length) + " fingers.");
            mConn.deleteAllFingers();
        } catch (PtException ex) {
            onDisplayMessage("Delete failed - " + ex.getMessage());
            throw ex;
        }
    }

}
// </editor-fold>
