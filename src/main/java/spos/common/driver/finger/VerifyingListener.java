/*
 * Callback delivering the result code and whether the finger matched.
 */
package spos.common.driver.finger;

public interface VerifyingListener {
    void onResult(IdentifyingResult result, boolean matched);
}
