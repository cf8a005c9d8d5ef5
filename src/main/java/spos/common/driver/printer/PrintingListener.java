/*
 * Callback delivering only a print job's result code.
 */
package spos.common.driver.printer;

public interface PrintingListener {
    void onResult(PrintingResult result);
}
