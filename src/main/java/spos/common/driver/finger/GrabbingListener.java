/*
 * Callback delivering a grab's result code and the finger image bytes.
 */
package spos.common.driver.finger;

public interface GrabbingListener {
    void onResult(IdentifyingResult result, byte[] image);
}
