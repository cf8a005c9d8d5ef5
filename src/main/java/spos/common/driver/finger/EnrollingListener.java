/*
 * Callback delivering enrolment's result code and the enrolled template bytes.
 */
package spos.common.driver.finger;

public interface EnrollingListener {
    void onResult(IdentifyingResult result, byte[] template);
}
