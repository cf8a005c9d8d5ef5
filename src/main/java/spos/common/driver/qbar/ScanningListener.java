/*
 * Callback delivering a scan's result code and the data bytes read.
 */
package spos.common.driver.qbar;

public interface ScanningListener {
    void onResult(ScanningResult result, byte[] data);
}
