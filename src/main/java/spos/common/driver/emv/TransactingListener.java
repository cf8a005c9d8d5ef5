/*
 * Callback delivering an EMV step's result code and a text message.
 */
package spos.common.driver.emv;

public interface TransactingListener {
    void onResult(TransactingResult result, String message);
}
