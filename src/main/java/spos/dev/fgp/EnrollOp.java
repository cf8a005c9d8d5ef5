/*
 * Enrolls one finger on its own thread and stores it on the device under a caller-given id. run
 * sets enrollment limits in the session configuration, then enroll captures a template with this
 * object as the GUI callback. testAndClean runs verifyMatch against each slot stored under another
 * id and collects the older slots carrying the same id. Only then does addFinger store the
 * template and tag its slot with the id bytes, and transform converts it to mTemplateType for
 * onFinished. A PtException at any step ends the sequence with null passed to onFinished.
 */
package spos.dev.fgp;

import com.upek.android.ptapi.PtConnectionI;
import com.upek.android.ptapi.PtException;
import com.upek.android.ptapi.callback.PtGuiStateCallback;
import com.upek.android.ptapi.resultarg.PtBirArg;
import com.upek.android.ptapi.struct.PtBir;
import com.upek.android.ptapi.struct.PtFingerListItem;
import com.upek.android.ptapi.struct.PtGuiSampleImage;
import com.upek.android.ptapi.struct.PtInputBir;
import com.upek.android.ptapi.struct.PtSessionCfgV5;

import java.util.ArrayList;
import java.util.List;

import spos.api.FingerId;
import spos.common.util.LogUtil;

public abstract class EnrollOp extends Thread implements PtGuiStateCallback
{
	private PtConnectionI mConn;
	/**
	 * Written to the slot's finger data with getBytes and compared with new String(fingerData) in
	 * testAndClean, so the default charset is used both ways.
	 */
	private String mFingerId;
	/**
	 * Output format passed to convertTemplateEx in transform; the three-argument constructor
	 * replaces the default 17.
	 */
	private int mTemplateType = 17;
    private static short SESSION_CFG_VERSION = 5;

    public EnrollOp(PtConnectionI conn, String fingerId)
    {
        super("Bank Enrollment id: " + fingerId);
        mConn = conn;
        mFingerId = fingerId;
    }

	public EnrollOp(PtConnectionI conn, String fingerId, int templateType){
		this(conn, fingerId);
		mTemplateType = templateType;
	}
	
	// <editor-fold defaultstate="collapsed" desc=" PtGuiStateCallback ">

	@Override
	public byte guiStateCallbackInvoke(int guiState, int message, byte progress, PtGuiSampleImage sample, byte[] sampleMask)
	{
		String s = PtHelper.GetGuiStateCallbackMessage(guiState, message, progress);
		if (s != null)
		{
			onDisplayMessage(s);
		}
		return isInterrupted() ? (byte) 0 : (byte) 1;
	}

	protected abstract void onDisplayMessage(String message);

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc=" Thread ">

	@Override
	public void interrupt(){
		// The flag is set before cancelling, so it is in place even when cancel throws, and that
		// exception is dropped.
		super.interrupt();
		try
		{
			mConn.cancel(0);
		}
		catch (PtException e)
		{
		}
	}

	protected abstract void onFinished(Object result);

	@Override
	public void run(){
		byte[] ret = null;
		try{
			// A failure here skips enroll, so no capture is attempted.
			modifyEnrollmentType();
            LogUtil.d("BANK", "start enroll");
            PtInputBir ptTemplate = enroll();
			LogUtil.d("BANK", "end enroll");

            // addFinger runs only when no other slot matched and old slots for this id were
            // removed. The caller gets the template only when it was stored.
            if(testAndClean()) {
                LogUtil.d("BANK", "start addFinger");
                addFinger(ptTemplate);
                LogUtil.d("BANK", "end addFinger");

                // Reached only if enroll and addFinger succeeded; any PtException leaves ret null.
                ret = transform(ptTemplate);
            }
		}catch(PtException e){
			if (e.getCode() == -1111){}
		}
		try
		{
			mConn.cancel(1);
		}catch(PtException e){}
		onFinished(ret);
	}

	private void modifyEnrollmentType() throws PtException {
		try {
			// The cast to PtSessionCfgV5 relies on the version passed being 5; an exception is
			// shown and rethrown so run stops before enroll.
			PtSessionCfgV5 cfg = (PtSessionCfgV5)mConn.getSessionCfgEx(SESSION_CFG_VERSION);
            cfg.enrollMinTemplates = 3;
            cfg.enrollMaxTemplates = 5;
			mConn.setSessionCfgEx(SESSION_CFG_VERSION, cfg);

		} catch (PtException ex) {
			onDisplayMessage("Unable to set session cfg - " + ex.getMessage());
			throw ex;
		}
	}

	// </editor-fold>

    private static PtInputBir MakeInputBirFromBir(PtBir aBir)
    {
        PtInputBir aInputBir = new PtInputBir();
        aInputBir.form = 3;
        aInputBir.bir = aBir;

        return aInputBir;
    }

	// <editor-fold defaultstate="collapsed" desc=" Enroll ">
	private PtInputBir enroll() throws PtException
	{
		PtBirArg ret = new PtBirArg();
		try
		{
			mConn.setGUICallbacks(null, this);
			mConn.enroll((byte) 3, null, ret, null, null, -2, null, null, null);
		}
		catch (PtException ex)
		{
			onDisplayMessage("Enrollment failed - " + ex.getMessage());
			throw ex;
		}

        // ret.value is filled by mConn.enroll; the wrapped BIR is what addFinger stores and what
        // transform reads its data from.
        return MakeInputBirFromBir(ret.value);
	}

	private byte[] transform(PtInputBir ptTemplate) throws PtException {
		try {
			// Converts the enrolled BIR's raw data to mTemplateType; the result is the byte array
			// handed to onFinished.
			byte[] storedTemplate = mConn.convertTemplateEx(
					-1,
					0,
					ptTemplate.bir.data,
					mTemplateType, // format
					0,
					null,
					0);
			return storedTemplate;
		} catch (PtException ex) {
			onDisplayMessage("Transform template failed - " + ex.getMessage());
			throw ex;
		}
	}
	// </editor-fold>

    private boolean testAndClean() {
        try {
            PtFingerListItem[] list = mConn.listAllFingers();
            // With no list the device is treated as empty, and run goes on to addFinger.
            if(list == null){
                return true;
            }
            List<Integer> oldSlots = new ArrayList<Integer>();

            for(int i = 0; i < list.length; i++){
                PtFingerListItem item = list[i];
                // Slots without finger data are neither collected for deletion nor verified
                // against.
                if(item.fingerData==null || item.fingerData.length<1){
                    continue;
                }

                String target = new String(item.fingerData);
                if(target.equals(mFingerId)){
                    // 找到以前的注册的指纹则删除
                    // It is deleted after the loop, once no other slot matches the new finger.
                    oldSlots.add(item.slotNr);
                }else {
                    PtInputBir bir = new PtInputBir();
                    bir.form = -128;
                    bir.slotNr = item.slotNr;

                    // The first byte is read as a FingerId index; a value outside 0 to
                    // NAMES.length-1 (bytes are signed, so values above 127 are negative) falls
                    // back to printing the whole data as a card string. Example: id "5" is stored
                    // as byte 53, which is shown as card text if NAMES has 53 or fewer entries.
                    int fingerId = item.fingerData[0];
                    // bir refers to the stored slot by slotNr. A match returns false, and the
                    // slots holding this id are kept.
                    if (mConn.verifyMatch(null, null, null, null, bir, null, null, null, null)) {
                        if (fingerId > -1 && fingerId < FingerId.NAMES.length)
                            onDisplayMessage("Finger already enrolled as " + FingerId.NAMES[fingerId]);
                        else
                            onDisplayMessage("Finger already enrolled as Card: " + target);
                        return false;
                    }
                }
            }
            // If one deleteFinger throws, the slots already deleted stay deleted and the method
            // returns false.
            for (int slot : oldSlots) {
                mConn.deleteFinger(slot);
            }

            return true;

        } catch (PtException ex) {
            onDisplayMessage("testAndClean failed - " + ex.getMessage());
        }

        // Reached only through the catch, so a device error also blocks the store.
        return false;
    }

    private void addFinger(PtInputBir ptTemplate) throws PtException {
        try {
	        LogUtil.d("BANK","start storeFinger");
            // storeFinger chooses the slot; its number is known only from this return value.
            int slot = mConn.storeFinger(ptTemplate);
	        LogUtil.d("BANK","end storeFinger");
            // If storeFinger throws, no finger data is written. Failures here are shown and stop
            // transform in run().
            mConn.setFingerData(slot, mFingerId.getBytes());
	        LogUtil.d("BANK","end setFingerData");
        } catch (PtException ex) {
            onDisplayMessage("addFinger failed - " + ex.getMessage());
            throw ex;
        }
    }
}
// </editor-fold>
