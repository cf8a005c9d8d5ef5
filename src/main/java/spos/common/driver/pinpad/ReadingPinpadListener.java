/*
 * Callback delivering the pinpad result code and the entered PIN string.
 */
package spos.common.driver.pinpad;

public interface ReadingPinpadListener {
    void onResult(ReadingPinpadResult result, String pin);
}
