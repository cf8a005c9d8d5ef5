/*
 * Wraps a fingerprint sensor driven through the PTAPI library behind the APIService interface.
 * WFPStart stores the Android context and connects to the manager; WFPOpen then checks its
 * arguments, initializes PtGlobal and opens and configures one sensor connection held in mConn,
 * recovering from non-volatile memory (NVM) errors on the way. Enroll, verify, grab, list and
 * clean each start at most one background operation on mConn, kept in mRunningOp, and deliver
 * progress text and the final result through the MessageListener rather than their return values.
 * WFPClose waits on mCond until that operation clears mRunningOp, then closes the connection and
 * terminates the library.
 */
package spos.api;

import android.content.Context;

import com.upek.android.ptapi.PtConnectionAdvancedI;
import com.upek.android.ptapi.PtException;
import com.upek.android.ptapi.PtGlobal;
import com.upek.android.ptapi.struct.PtInfo;
import com.upek.android.ptapi.struct.PtSessionCfgV5;
import com.upek.android.ptapi.usb.PtUsbHost;
import com.belrotec.api.APIService;
import com.belrotec.java.xfs.common.IXfsEvent;
import com.belrotec.java.xfs.ext.enu.FUNCTION;
import com.belrotec.java.xfs.ext.vo.ResultData;

import java.util.List;

import spos.common.util.LogUtil;
import spos.dev.fgp.CleanOp;
import spos.dev.fgp.EnrollOp;
import spos.dev.fgp.GrabOp;
import spos.dev.fgp.ListOp;
import spos.dev.fgp.VerifyOp;

/**
 * Finger API Implementation on top of PTAPI.
 */
public final class FingerAPI extends APIService {

    // default DSN entries for USB and WBF sensors
    final static public String[] mDSN = { "usb,timeout=500",
            "wbf,timeout=500"
    };
    // DSN for RS232 devices.
    final static public String msDSNSerial = "sio,port=COM1,speed=115200,timeout=2000";

    // use serial interface instead of USB
    final static public int miUseSerialConnection = 0;
    // 0 : use test code
    // 1 : running on real device
    final static public int miRunningOnRealHardware = 1;
    // PtGlobal -- main PTAPI class, builds connections, etc
    private PtGlobal mPtGlobal = null;
    // Connection -- after successfully building a connection, it is possible to
    // acquire information about connected device, build a capture sequence, etc
    private PtConnectionAdvancedI mConn = null;
    // general information about sensor, returned by "info" command
    private PtInfo mSensorInfo = null;
    // currently running asynchronous operation
    private Thread mRunningOp = null;
    /**
     * Monitor shared by WFPClose and every operation's onFinished: the operation clears mRunningOp
     * and calls notifyAll under it, which is what wakes a waiting WFPClose.
     */
    private final Object mCond = new Object();

    // location of NVM file for USB devices
    private String msNvmPath = null;

    /**
     * May stay null; displayMessage and finish then drop their output, so it should be set before
     * WFPOpen or any operation to see messages.
     */
    private MessageListener messageListener;

    @Override
    protected int getAppId() {
        return appId;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * WFPCancelAsyncRequest
     */
    @Override
    public int WFPCancelAsyncRequest(int requestId) {
        // Forwards the cancel of requestId to the remote service through callRemoteFunc and
        // returns the result code from the reply.
        return callRemoteFunc(FUNCTION.CANCEL, 0, requestId, 0).getResult();
    }

    /**
     * WFPStart
     */
    @Override
    public int WFPStart(Context context) {
        LogUtil.i("API", "WFPStart func in process");
        this.context = context;
        // The context stored above is needed later: WFPOpen builds PtGlobal from it and uses its
        // files folder for the NVM prefix, so WFPStart must run first; -39 is returned when
        // connectManager fails.
        if (!connectManager()) {
            LogUtil.e("API", "WFPStart func failed, service is not running.");
            return -39;
        }
        return 0;
    }

    /**
     * WFPOpen
     */
    @Override
    public ResultData WFPOpen(String lpszLogicalName, String lpszAppID, Context context, IXfsEvent event, int dwTimeOut) {
        LogUtil.i("API", "WFPOpen func in process");
        LogUtil.i("API", String.format("Open device: %s, app: %s and timeout: %d", lpszLogicalName, lpszAppID, dwTimeOut));
        ResultData resultData = new ResultData();
        // check params
        if (event == null) {
            LogUtil.e("API", "Open param event is empty or null");
            resultData.setResult(-26);
            return resultData;
        }
        // The event is checked before being stored, so a null event never replaces the previous
        // xfsEvent.
        xfsEvent = event;
        if ((lpszLogicalName == null) || (lpszLogicalName.isEmpty())) {
            LogUtil.e("API", "Open param lpszLogicalName is empty or null");
            resultData.setResult(-52);
            return resultData;
        }
        // dwTimeOut is only validated and logged here; it is not passed on to the sensor.
        if (dwTimeOut < 0) {
            LogUtil.e("API", "Open param dwTimeOut must be greater than or equal to 0");
            resultData.setResult(-52);
            return resultData;
        }
        // initial env
        boolean init = initializePtapi();
        // Opening is skipped when initialization failed; success is then judged only from mConn,
        // because openPtapiSession reports failures as messages and leaves mConn null instead of
        // returning a status.
        if (init) {
            openPtapiSession();
        }
        // -14 when the library or the sensor could not be opened
        resultData.setResult(mConn != null ? 0 : -14);
        return resultData;
    }

    /**
     * WFPClose
     */
    @Override
    public ResultData WFPClose() {
        LogUtil.i("API", "WFPClose func in process");
        // if the operation is incompleted
        // wait here until the operation is completed or cancelled.
        synchronized (mCond) {
            // Each pass interrupts the operation thread and waits to be notified from onFinished;
            // the loop re-checks mRunningOp after every wake-up, and an InterruptedException is
            // only logged, so the wait continues until the operation has really ended and the
            // connection is not closed under it.
            while (mRunningOp != null) {
                mRunningOp.interrupt();
                try {
                    mCond.wait();
                } catch (InterruptedException e) {
                    LogUtil.e("API", "Close error : " + e.getMessage(), e);
                }
            }
        }
        // The connection is closed before the library is terminated; errors in both steps are
        // swallowed, so the result is always 0.
        closeSession();
        terminatePtapi();
        ResultData resultData = new ResultData();
        resultData.setResult(0);
        return resultData;
    }

    /**
     * Enroll finger
     */
    public byte[] enroll() {
        // Each operation method follows the same guard: no open connection, or another operation
        // thread still alive, makes it return at once without starting anything.
        if (mConn == null) {
            displayMessage("Open service first");
            LogUtil.e("API","Finger init fail");
            return null;
        }
        if (mRunningOp != null && mRunningOp.isAlive()) {
            LogUtil.e("API","Finger capture is processing");
            return null;
        }
        // onFinished clears mRunningOp and notifies under mCond before forwarding the result, so a
        // waiting WFPClose can proceed and the next operation passes the busy check.
        mRunningOp = new EnrollOp(mConn, "") {

            @Override
            protected void onDisplayMessage(String msg) {
                displayMessage(msg);
            }

            @Override
            protected void onFinished(Object result) {
                synchronized (mCond) {
                    mRunningOp = null;
                    mCond.notifyAll();
                }
                finish(result);
            }
        };
        mRunningOp.start();
        // The enrollment runs on its own thread; this return is always null and the template
        // arrives later through MessageListener.onFinish.
        return null;
    }

    /**
     * Enroll finger
     */
    public byte[] enroll(int encType) {
        // Same flow as enroll() but passes encType on to EnrollOp.
        if (mConn == null) {
            displayMessage("Open service first");
            LogUtil.e("API","Finger init fail");
            return null;
        }
        if (mRunningOp != null && mRunningOp.isAlive()) {
            LogUtil.e("API","Finger capture is processing");
            return null;
        }
        mRunningOp = new EnrollOp(mConn, "", encType) {

            @Override
            protected void onDisplayMessage(String msg) {
                displayMessage(msg);
            }

            @Override
            protected void onFinished(Object result) {
                synchronized (mCond) {
                    mRunningOp = null;
                    mCond.notifyAll();
                }
                finish(result);
            }
        };
        mRunningOp.start();
        return null;
    }

    /**
     * Verify captured finger data with master data
     */
    public boolean verify(byte[] masterData) {
        // Requires an open connection and no live operation; otherwise false is returned without
        // starting a match.
        if (mConn == null) {
            displayMessage("Open service first");
            LogUtil.e("API","Finger init fail");
            return false;
        }
        if (mRunningOp != null && mRunningOp.isAlive()) {
            LogUtil.e("API","Finger verify is processing");
            return false;
        }
        mRunningOp = new VerifyOp(mConn, masterData) {

            @Override
            protected void onDisplayMessage(boolean matching, String msg) {
                // A match is reported to the listener as the fixed text "matched"; any other
                // progress keeps the operation's own message.
                if (matching) {
                    displayMessage("matched");
                } else {
                    displayMessage(msg);
                }
            }

            @Override
            protected void onFinished(Object result) {
                synchronized (mCond) {
                    mRunningOp = null;
                    mCond.notifyAll();
                }
                finish(result);
            }
        };
        mRunningOp.start();
        // Always false here; the real match outcome is delivered asynchronously through finish.
        return false;
    }

    /**
     * Verify captured finger data with master data
     */
    public boolean verify(byte[] masterData, int encType) {
        // Same as verify(byte[]) with encType forwarded to VerifyOp.
        if (mConn == null) {
            displayMessage("Open service first");
            LogUtil.e("API","Finger init fail");
            return false;
        }
        if (mRunningOp != null && mRunningOp.isAlive()) {
            LogUtil.e("API","Finger verify is processing");
            return false;
        }
        mRunningOp = new VerifyOp(mConn, masterData, encType) {

            @Override
            protected void onDisplayMessage(boolean matching, String msg) {
                if (matching) {
                    displayMessage("matched");
                } else {
                    displayMessage(msg);
                }
            }

            @Override
            protected void onFinished(Object result) {
                synchronized (mCond) {
                    mRunningOp = null;
                    mCond.notifyAll();
                }
                finish(result);
            }
        };
        mRunningOp.start();
        return false;
    }

    /**
     * Verify captured finger data with master data
     */
    public boolean verify() {
        // Verification without master data: the VerifyOp is built from the connection alone.
        if (mConn == null) {
            displayMessage("Open service first");
            LogUtil.e("API","Finger init fail");
            return false;
        }
        if (mRunningOp != null && mRunningOp.isAlive()) {
            LogUtil.e("API","Finger verify is processing");
            return false;
        }
        mRunningOp = new VerifyOp(mConn) {

            @Override
            protected void onDisplayMessage(boolean matching, String msg) {
                if (matching) {
                    displayMessage("matched");
                } else {
                    displayMessage(msg);
                }
            }

            @Override
            protected void onFinished(Object result) {
                synchronized (mCond) {
                    mRunningOp = null;
                    mCond.notifyAll();
                }
                finish(result);
            }
        };
        mRunningOp.start();
        return false;
    }

    /**
     * Grab an finger image
     */
    public byte[] grab() {
        if (mConn == null) {
            displayMessage("Open service first");
            LogUtil.e("API","Finger init fail");
            return null;
        }
        if (mRunningOp != null && mRunningOp.isAlive()) {
            LogUtil.e("API","Finger verify is processing");
            return null;
        }
        // The grab callback receives the image as byte[] directly and forwards it through finish;
        // the method itself returns null.
        mRunningOp = new GrabOp(mConn, (byte) 0x22, null) {
            @Override
            protected void onDisplayMessage(String msg) {
                displayMessage(msg);
            }

            @Override
            protected void onFinished(byte[] result) {
                synchronized (mCond) {
                    mRunningOp = null;
                    mCond.notifyAll();
                }
                finish(result);
            }
        };
        mRunningOp.start();
        return null;
    }

    /**
     * List finger id on chip
     */
    public List<byte[]> list() {
        // The listing runs asynchronously; the list of ids comes through onFinish and this method
        // returns null.
        if (mConn == null) {
            displayMessage("Open service first");
            LogUtil.e("API","Finger init fail");
            return null;
        }
        if (mRunningOp != null && mRunningOp.isAlive()) {
            LogUtil.e("API","Finger list is processing");
            return null;
        }
        mRunningOp = new ListOp(mConn) {

            @Override
            protected void onDisplayMessage(String msg) {
                displayMessage(msg);
            }

            @Override
            protected void onFinished(Object result) {
                synchronized (mCond) {
                    mRunningOp = null;
                    mCond.notifyAll();
                }
                finish(result);
            }
        };
        mRunningOp.start();
        return null;
    }

    /**
     * List finger id on chip
     */
    public List<byte[]> list(int encType) {
        // Same as list() with encType forwarded to ListOp.
        if (mConn == null) {
            displayMessage("Open service first");
            LogUtil.e("API","Finger init fail");
            return null;
        }
        if (mRunningOp != null && mRunningOp.isAlive()) {
            LogUtil.e("API","Finger list is processing");
            return null;
        }
        mRunningOp = new ListOp(mConn, encType) {

            @Override
            protected void onDisplayMessage(String msg) {
                displayMessage(msg);
            }

            @Override
            protected void onFinished(Object result) {
                synchronized (mCond) {
                    mRunningOp = null;
                    mCond.notifyAll();
                }
                finish(result);
            }
        };
        mRunningOp.start();
        return null;
    }

    /**
     * Clean finger data on chip
     */
    public void clean() {
        // Starts a CleanOp on the connection; completion is reported only through onFinish.
        if (mConn == null) {
            displayMessage("Open service first");
            LogUtil.e("API","Finger init fail");
            return;
        }
        if (mRunningOp != null && mRunningOp.isAlive()) {
            LogUtil.e("API","Finger clean is processing");
            return;
        }
        mRunningOp = new CleanOp(mConn) {

            @Override
            protected void onDisplayMessage(String msg) {
                displayMessage(msg);
            }

            @Override
            protected void onFinished(Object result) {
                synchronized (mCond) {
                    mRunningOp = null;
                    mCond.notifyAll();
                }
                finish(result);
            }
        };
        mRunningOp.start();
    }

    // it is necessary to 'initialize' library before performing any ptapi commands or opening a device
    // and 'terminate' it when finishing the work with library
    private boolean initializePtapi() {

        // A fresh PtGlobal is built on every open. When the native library fails to link the field
        // is reset to null, while after a PtException the instance is kept so terminatePtapi can
        // still call terminate on it.
        mPtGlobal = new PtGlobal(context);

        try {
            mPtGlobal.initialize();
            return true;
        } catch (UnsatisfiedLinkError ule) {
            displayMessage("libjniPtapi.so not loaded");
            mPtGlobal = null;
        } catch (PtException e) {
            displayMessage(e.getMessage());
        }
        return false;
    }

    private void terminatePtapi() {
        // errors on terminate are ignored
        try {
            // mPtGlobal is cleared whether terminate succeeds or not, so the next WFPOpen starts
            // from a new instance.
            if (mPtGlobal != null)
                mPtGlobal.terminate();
        } catch (PtException e) { }
        mPtGlobal = null;
    }

    /**
     * Configure device right after it is opened
     */
    private void configureOpenedDevice() throws PtException {
        // Reads the version-5 session configuration from the open connection, changes two fields
        // and writes it back; the OR keeps every other callbackLevel bit. A PtException here
        // propagates to openPtapiSession, which closes the connection.
        PtSessionCfgV5 sessCfg = (PtSessionCfgV5) mConn.getSessionCfgEx((short) 5);

        // set sensor Operation Mode
        sessCfg.sensorSecurityMode = 0;
        sessCfg.callbackLevel |= 0x40000;
        mConn.setSessionCfgEx((short) 5, sessCfg);

    }

    /**
     * Open/configure connection to device
     */
    private void openPtapiSessionInternal( String dsn) throws PtException {
        // The USB device check runs before every open, including the reopens below.
        PtUsbHost.PtUsbCheckDevice(context, 0);

        // The open result is cast to the advanced connection type, which the later info, calibrate
        // and NVM format calls rely on.
        mConn = (PtConnectionAdvancedI) mPtGlobal.open(dsn);

        try {
            // request information about connected sensor
            mSensorInfo = mConn.info();
        } catch (PtException e) {
            // if it is NOT an NVM problem => do not recover
            if (e.getCode() != -1118 && e.getCode() != -1102
                    && e.getCode() != -1086)
                throw e;

            // missing NVM: reopen the session with an NVM file prefix in the app's files folder
            msNvmPath = context.getFilesDir().getAbsolutePath();
            // Example: a dsn of "usb,timeout=500" becomes "usb,timeout=500,nvmprefix=<files
            // folder>/"; the trailing slash makes the NVM file sit inside that folder.
            dsn = dsn + ",nvmprefix=" + msNvmPath + '/';
            // The first connection is closed and cleared before reopening, so if the reopen
            // throws, mConn does not point at a closed connection.
            mConn.close();
            mConn = null;
            mConn = (PtConnectionAdvancedI) mPtGlobal
                    .open(dsn);
            // re-obtain information about connected sensor
            try
            {
                // On success the configured session is kept and the forced path below is skipped.
                mSensorInfo = mConn.info();
                configureOpenedDevice();
                return;
            }
            catch(PtException eForce)
            {
                // Last resort: the internal NVM is formatted, then the sensor is reopened with the
                // same prefixed dsn and queried again; any exception from these steps reaches
                // openPtapiSession.
                mConn.formatInternalNVM(0, null, null);
                mConn.close();
                mConn = null;
                // re-connect sensor
                mConn = (PtConnectionAdvancedI) mPtGlobal.open(dsn);
                // re-obtain information about connected sensor
                mSensorInfo = mConn.info();

                // Calibration runs only when bit 0x20000000 of sensorType is clear, and the info
                // is read again afterwards so mSensorInfo reflects the calibrated sensor.
                if ((mSensorInfo.sensorType & 0x20000000) == 0)
                {
                    mConn.calibrate(2);
                    mSensorInfo = mConn.info();
                }
            }
        }
        // Reached both when the first info call succeeds and after the forced format path.
        configureOpenedDevice();
    }

    /**
     * Open/configure connection to device, display messages, etc
     */
    private void openPtapiSession() {

        // Only PtException is caught; a successful open returns before the cleanup, so the code
        // after the try runs only after a failure.
        PtException openException = null;
        try {
            openPtapiSessionInternal("");
            return;

        }
        catch (PtException e)
        {
            openException = e;
        }
        // A connection left open by the failure is closed, so WFPOpen reports it.
        closeSession();
        if (openException == null)
        {
            displayMessage("No device found");
        }
        else
        {
            // The listener gets the PTAPI exception text; WFPOpen sees the failure only through
            // mConn being null.
            displayMessage("Error during device opening - " + openException.getMessage());
        }
    }

    /**
     * Session closing => closing the PtConnection class resulted from PtGlobal.open method.
     */
    private void closeSession() {
        // Close errors are ignored and mConn is cleared regardless, so a null mConn always means
        // no session; calling this with no session does nothing.
        if (mConn != null) {
            try {
                mConn.close();
            } catch (PtException e) {
            }
            mConn = null;
        }
    }

    /**
     * Messages are dropped silently when no listener is set.
     */
    private void displayMessage(String msg) {
        if (messageListener != null) {
            messageListener.onMessage(msg);
        }
    }

    /**
     * The result type depends on the operation: grab passes a byte array, the others pass whatever
     * their operation class produced.
     */
    private void finish(Object result) {
        if (messageListener != null) {
            messageListener.onFinish(result);
        }
    }

    // interface for reporting messages and results
    public interface MessageListener {
        /**
         * onMessage carries progress and error text; onFinish is called when a started operation
         * ends, with its result.
         */
        public void onMessage(String message);
        public void onFinish(Object result);
    }

}
