/*
 * Reads every finger template from the device on its own thread and hands them to the subclass in
 * a chosen format. run sets the enrollment limits in the session configuration. list then
 * registers this object as the GUI callback, walks listAllFingers in order, loads each slot and
 * converts it with convertTemplateEx to mTemplateType. The resulting list keeps one entry per
 * listed finger, with null where loadFinger returned nothing. interrupt sets the thread flag,
 * which the GUI callback reports as 0, and asks the connection to cancel.
 */
package spos.dev.fgp;

import android.util.Log;

import com.upek.android.ptapi.PtConnectionI;
import com.upek.android.ptapi.PtException;
import com.upek.android.ptapi.callback.PtGuiStateCallback;
import com.upek.android.ptapi.struct.PtBir;
import com.upek.android.ptapi.struct.PtFingerListItem;
import com.upek.android.ptapi.struct.PtGuiSampleImage;
import com.upek.android.ptapi.struct.PtSessionCfgV5;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every stored finger converted to its template type. onFinished gets the list, or null when
 * nothing could be read.
 */
public abstract class ListOp extends Thread implements PtGuiStateCallback
{
    private static short SESSION_CFG_VERSION = 5;

    private PtConnectionI mConn;
    private int mTemplateType = 17;

	/**
	 * Unlike the other operations, this constructor passes no name to Thread, so the default
	 * thread name is used.
	 */
	public ListOp(PtConnectionI conn)
	{
		mConn = conn;
	}
	
	public ListOp(PtConnectionI conn, int templateType)
	{
		this(conn);
		mTemplateType = templateType;
	}


    // <editor-fold defaultstate="collapsed" desc=" PtGuiStateCallback ">

    public byte guiStateCallbackInvoke(int guiState, int message, byte progress, PtGuiSampleImage sample,
            byte[] sampleMask) {
        String s =
                PtHelper.GetGuiStateCallbackMessage(guiState, message, progress);
        if (null != s) onDisplayMessage(s);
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
        List<byte[]> ret = null;
        try {
            // A failed configuration read or write skips list, leaving ret null.
            modifyEnrollmentType();
            Log.d("BANK","start list");
            ret = list();
            Log.d("BANK","end list");
        } catch (PtException e) {
            if (e.getCode() == -1111) {}
        }
        try {
            // cancel(1) runs after both success and failure, before the result is delivered.
            mConn.cancel(1);
        } catch (PtException e) {}
        onFinished(ret);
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

    private List<byte[]> list() throws PtException {
        List<byte[]> ret = null;
        try {
            mConn.setGUICallbacks(null, this);

            // List All Fingers
            PtFingerListItem[] fingers = mConn.listAllFingers();
            // A null listing gives null, while an empty array gives an empty list.
            if(fingers == null){
                return ret;
            }

            ret = new ArrayList<byte[]>();
            for(int i = 0; i < fingers.length; i++) {
                PtFingerListItem item = fingers[i];
                // Index i of the result matches index i of fingers, not the slot number. A
                // PtException from any slot drops the partial list, and run passes null.
                PtBir template = mConn.loadFinger(item.slotNr, false);
                if(template != null){
                    byte[] result = mConn.convertTemplateEx(
                            -1,
                            0,
                            template.data,
                            mTemplateType, // format
                            0,
                            null,
                            0);
                    ret.add(result);
                }else{
                    ret.add(null);
                }
            }
            return ret;
        } catch (PtException ex) {
            onDisplayMessage("List failed - " + ex.getMessage());
            throw ex;
        }
    }

}
// </editor-fold>
