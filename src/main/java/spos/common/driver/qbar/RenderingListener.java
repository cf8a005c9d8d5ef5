/*
 * Callback delivering the result code, the rendered image bytes and their dimensions.
 */
package spos.common.driver.qbar;

public interface RenderingListener {
    void onResult(ScanningResult result, byte[] image, int width, int height);
}
