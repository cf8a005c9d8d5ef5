package spos.dev.fgp;

import com.upek.android.ptapi.PtConnectionI;
import com.upek.android.ptapi.PtException;
import com.upek.android.ptapi.callback.PtGuiStateCallback;
import com.upek.android.ptapi.struct.PtBir;
import com.upek.android.ptapi.struct.PtFingerListItem;
import com.upek.android.ptapi.struct.PtGuiSampleImage;
import com.upek.android.ptapi.struct.PtInputBir;

import spos.api.FingerId;
import spos.common.util.LogUtil;

public abstract class VerifyOp extends Thread implements PtGuiStateCallback {

    private PtConnectionI mConn;
    private int mTemplateType = 17;
    /**
     * Null means verify against all stored fingers. buildFromByte also returns null when
     * conversion fails, and then run reports convertError instead.
     */
    private PtInputBir storedTemplate;
    private PtException convertError;

	public VerifyOp(PtConnectionI conn)
	{
		super("VerifyAllThread");
		mConn = conn;
	}

    public VerifyOp(PtConnectionI conn, byte[] template) {
        this(conn);
        storedTemplate = buildFromByte(template);
    }

    public VerifyOp(PtConnectionI conn, byte[] template, int templateType){
        this(conn);
        // This must be set before buildFromByte, which reads it as the source type.
        mTemplateType = templateType;
        storedTemplate = buildFromByte(template);
    }

    private PtInputBir buildFromByte(byte[] template) {
        try {
            // Converts from mTemplateType to the type given as 1. It needs mConn, so every
            // constructor calls this(conn) first.
            byte[] templateInISO = mConn.convertTemplateEx(
                    mTemplateType,
                    0,
                    template,
                    1,
                    0,
                    null,
                    0);

            PtBir bir = new PtBir();
            bir.factorsMask = 8;
            bir.formatID = 0;
            bir.formatOwner = 18;
            bir.headerVersion = 1;
            bir.purpose = 3;
            bir.quality = -2;
            bir.type = 4;

            // round the length up to a multiple of 4 and add 4 zero bytes
            int padding = 3;
            // + binds tighter than &. For a 10-byte template: (13 & ~3) = 12, plus 4 gives 16
            // bytes, with 10 of data and 6 zeros.
            bir.data = new byte[(templateInISO.length + padding & ~padding)
                    + padding + 1];
            for (int i = 0; i < templateInISO.length; i++) {
                bir.data[i] = templateInISO[i];
            }
            for (int i = templateInISO.length; i < bir.data.length; i++) {
                bir.data[i] = 0;
            }

            return MakeInputBirFromBir(bir);
        } catch (PtException ex) {
            LogUtil.e("BANK", "transform template error {}", ex.getMessage(), ex);
            convertError = ex;
            return null;
        }
    }

    private static PtInputBir MakeInputBirFromBir(PtBir aBir)
    {
        PtInputBir aInputBir = new PtInputBir();
        aInputBir.form = 3;
        aInputBir.bir = aBir;

        return aInputBir;
    }

	// <editor-fold defaultstate="collapsed" desc=" PtGuiStateCallback ">

	@Override
	public byte guiStateCallbackInvoke(int guiState, int message, byte progress, PtGuiSampleImage sample, byte[] sampleMask)
	{
		String msg = PtHelper.GetGuiStateCallbackMessage(guiState, message, progress);
		if (msg != null)
			onDisplayMessage(false, msg);
		
		return isInterrupted() ? (byte) 0 : (byte) 1;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc=" Thread ">

	@Override
	public void interrupt()
	{
		super.interrupt();
		try
		{
			mConn.cancel(0);
		}
		catch (PtException e)
		{
		}
	}

	protected abstract void onDisplayMessage(boolean matching, String msg);

	protected abstract void onFinished(Object result);

	@Override
	public void run()
	{
		boolean ret = false;
		try
		{
			// A template that could not be converted is not verified at all.
			if (convertError != null)
				throw convertError;

			// Set GUI Callbacks
			mConn.setGUICallbacks(null, this);

			// List All Fingers
			PtFingerListItem[] fingers = mConn.listAllFingers();
			// A supplied template is verified even when no fingers are enrolled.
			if (storedTemplate == null && (fingers == null || fingers.length == 0))
			{
				onDisplayMessage(false, "No templates enrolled");
			}
            else if(storedTemplate != null){
                // Verify using params - captured data, stored template, return verified & extracted sample
                ret = mConn.verify(null, null, null, storedTemplate, null, null, null, null, -2, true, null, null, null);
                // ret serves as both the matching flag and the result; the message is empty.
                onDisplayMessage(ret, "");
            }else {
                // Verify all - captured data, return slot_nr, return verified & extracted sample
                int slot_nr = mConn.verifyAll(null, null, null, null, null, null, null, -2, true, null, null, null);

                // Only -1 is treated as no match.
                if (-1 != slot_nr) {
                    // Found matching template, get finger data from finger list 
                    for (int i = 0; i < fingers.length; i++) {
                        PtFingerListItem item = fingers[i];
                        // There is no break, so every item with this slot is reported. If no item
                        // has it, ret stays false and nothing is shown.
                        if (item.slotNr == slot_nr) {
                            if (item.fingerData == null || item.fingerData.length < 1) {
                                onDisplayMessage(true, "No fingerData set");
                                ret = true;
                            } else {
                                int fingerId = item.fingerData[0];
                                if (fingerId > -1 && fingerId < FingerId.NAMES.length)
                                    onDisplayMessage(true, FingerId.NAMES[fingerId]);
                                else {
                                    String name = new String(item.fingerData);
                                    onDisplayMessage(true, name);
                                }
                                ret = true;
                            }
                        }
                    }
                } else {
                    onDisplayMessage(false, "No match found.");
                }
            }
        }
		catch (PtException e)
		{
			onDisplayMessage(false, "Verification failed - " + e.getMessage());
		}
		// Always called with a Boolean, which is false after any exception.
		onFinished(ret);
	}

	// </editor-fold>
}
