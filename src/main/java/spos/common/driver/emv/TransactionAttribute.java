/*
 * EmvUtil uses each constant's name() as the Bundle key, so renaming a constant changes the key
 * sent.
 */
package spos.common.driver.emv;

/** Bundle keys of an EMV transaction: each request as EmvParameter JSON, each reply as EmvResponse JSON. */
public enum TransactionAttribute {
    REQUEST_CONFIG, REQUEST_INIT, REQUEST_TX, REQUEST_COMPLETE,
    RESPONSE_INIT_RESULT, RESPONSE_TX_RESULT, RESPONSE_COMPLETE_RESULT
}
