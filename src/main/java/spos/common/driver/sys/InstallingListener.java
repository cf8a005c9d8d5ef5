/*
 * Callback delivering an install's result code and a message.
 */
package spos.common.driver.sys;

public interface InstallingListener {
    void onResult(InstallingResult result, String message);
}
