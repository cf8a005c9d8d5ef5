/*
 * Stateless translator from the sensor's GUI callback arguments to display text, used by GrabOp to
 * feed onDisplayMessage; a null return means there is nothing to show.
 */
package spos.dev.fgp;

import com.upek.android.ptapi.callback.PtGuiStateCallback;

public final class PtHelper
{
    private PtHelper() {
    }

    /**
     * The text to show for a GUI callback of the sensor: a prompt when it carries a message, else
     * the progress when it carries that, else null.
     */
    public static String GetGuiStateCallbackMessage(int guiState, int message, byte progress)
    {
        // The message bit wins: a known message code returns its prompt even when the progress bit
        // is also set.
        if ((guiState & PtGuiStateCallback.GUI_STATE_MESSAGE) != 0) {
            switch (message) {
            case PtGuiStateCallback.GUI_MSG_PUT_FINGER:
                return "Put your finger on the sensor";
            case PtGuiStateCallback.GUI_MSG_KEEP_FINGER:
                return "Keep your finger on the sensor";
            case PtGuiStateCallback.GUI_MSG_LIFT_FINGER:
                return "Lift your finger";
            case PtGuiStateCallback.GUI_MSG_BAD_QUALITY:
                return "Poor image quality, try again";
            default:
                // An unknown message code falls through to the progress check, so with both bits
                // set and progress 40 the result is "Progress 40%".
                break;
            }
        }
        if ((guiState & PtGuiStateCallback.GUI_STATE_PROGRESS) != 0) {
            return "Progress " + progress + "%";
        }
        return null;
    }
}
