/*
 * Records the outcome of any device callback in public fields that tests read after an action.
 * Every onResult overload goes through record, which counts the call and keeps the result's code
 * and payload, so each callback overwrites the previous one. code starts at -1, and tests reset it
 * to -1 before an action to prove a callback came. The scanned-image overload also keeps width and
 * height, and the smart-card overloads keep the MscInfo. No other callback clears these extra
 * fields, so they can still hold values from an earlier call.
 */
package spos.api;

import java.util.List;

import spos.common.driver.ActionResult;
import spos.common.driver.emv.TransactingListener;
import spos.common.driver.emv.TransactingResult;
import spos.common.driver.finger.EnrollingListener;
import spos.common.driver.finger.GrabbingListener;
import spos.common.driver.finger.IdentifyingResult;
import spos.common.driver.finger.VerifyingListener;
import spos.common.driver.icc.InsertingListener;
import spos.common.driver.icc.InsertingResult;
import spos.common.driver.id.IdInfo;
import spos.common.driver.id.ReadingIdListener;
import spos.common.driver.id.ReadingIdResult;
import spos.common.driver.led.LightingListener;
import spos.common.driver.led.LightingResult;
import spos.common.driver.msr.MscInfo;
import spos.common.driver.msr.SwipingListener;
import spos.common.driver.msr.SwipingResult;
import spos.common.driver.nfc.TappingListener;
import spos.common.driver.nfc.TappingResult;
import spos.common.driver.pinpad.ReadingPinpadListener;
import spos.common.driver.pinpad.ReadingPinpadResult;
import spos.common.driver.printer.PrintingListener;
import spos.common.driver.printer.PrintingResult;
import spos.common.driver.psam.ReadingPsamListener;
import spos.common.driver.psam.ReadingPsamResult;
import spos.common.driver.qbar.RenderingListener;
import spos.common.driver.qbar.ScanningListener;
import spos.common.driver.qbar.ScanningResult;
import spos.common.driver.smart.ReadingSmartListener;
import spos.common.driver.smart.ReadingSmartResult;
import spos.common.driver.sys.InstallingListener;
import spos.common.driver.sys.InstallingResult;

/** Keeps what the last callback of any device listener delivered. */
public class Recorder implements TransactingListener, EnrollingListener, GrabbingListener, VerifyingListener,
        InsertingListener, ReadingIdListener, LightingListener, SwipingListener, TappingListener,
        ReadingPinpadListener, PrintingListener, ReadingPsamListener, ScanningListener, RenderingListener,
        ReadingSmartListener, InstallingListener {

    /**
     * Counts every callback since construction, across all listener types.
     */
    public int calls;
    public int code = -1;
    /**
     * The payload of the last callback: a String, byte[], Boolean, List or IdInfo depending on the
     * overload, and null for lighting and printing results, which carry none.
     */
    public Object data;
    /**
     * Set only by the two smart-card overloads.
     */
    public MscInfo info;
    /**
     * width and height are set only by the scanned-image overload.
     */
    public int width;
    public int height;

    /**
     * Every overload calls this, so code and data always describe the same callback.
     */
    private void record(ActionResult result, Object value) {
        calls++;
        code = result.getCode();
        data = value;
    }

    @Override
    public void onResult(TransactingResult result, String message) {
        record(result, message);
    }

    @Override
    public void onResult(IdentifyingResult result, byte[] value) {
        record(result, value);
    }

    @Override
    public void onResult(IdentifyingResult result, boolean matched) {
        // matched is boxed to a Boolean to fit the Object field.
        record(result, matched);
    }

    @Override
    public void onResult(InsertingResult result, String answer) {
        record(result, answer);
    }

    @Override
    public void onResult(InsertingResult result, List<String> answers) {
        record(result, answers);
    }

    @Override
    public void onResult(ReadingIdResult result, IdInfo id) {
        record(result, id);
    }

    @Override
    public void onResult(LightingResult result) {
        // A lighting result has no payload, so data is reset to null rather than left from an
        // earlier callback.
        record(result, null);
    }

    @Override
    public void onResult(SwipingResult result, MscInfo msc) {
        record(result, msc);
    }

    @Override
    public void onResult(TappingResult result, String answer) {
        record(result, answer);
    }

    @Override
    public void onResult(TappingResult result, List<String> answers) {
        record(result, answers);
    }

    @Override
    public void onResult(ReadingPinpadResult result, String pin) {
        record(result, pin);
    }

    @Override
    public void onResult(PrintingResult result) {
        // Printing results carry no payload either; tests read only code from them.
        record(result, null);
    }

    @Override
    public void onResult(ReadingPsamResult result, String answer) {
        record(result, answer);
    }

    @Override
    public void onResult(ReadingPsamResult result, List<String> answers) {
        record(result, answers);
    }

    @Override
    public void onResult(ScanningResult result, byte[] value) {
        record(result, value);
    }

    @Override
    public void onResult(ScanningResult result, byte[] image, int width, int height) {
        // The image bytes go to data, and their dimensions go to separate fields because data
        // holds one object.
        record(result, image);
        this.width = width;
        this.height = height;
    }

    @Override
    public void onResult(ReadingSmartResult result, String value, MscInfo msc) {
        record(result, value);
        // info is overwritten on every smart-card callback, with null too when msc is null.
        info = msc;
    }

    @Override
    public void onResult(ReadingSmartResult result, List<String> values, MscInfo msc) {
        record(result, values);
        info = msc;
    }

    @Override
    public void onResult(InstallingResult result, String message) {
        record(result, message);
    }
}
