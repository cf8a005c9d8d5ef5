/*
 * Callback delivering only the result code of an LED call.
 */
package spos.common.driver.led;

public interface LightingListener {
    void onResult(LightingResult result);
}
