/*
 * Mutable request bean that EmvUtil serializes whole into JSON under the key of each step, so
 * every field is sent on every step. responseCode stays null until set for completion, and Gson
 * leaves null fields out by default.
 */
package spos.common.driver.emv;

/**
 * What a transaction needs: the terminal's currency, the amount of the transaction, and,
 * to complete it, the host's response code.
 */
public class EmvParameter {
    private String currencyCode;
    private long amount;
    private String responseCode;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
}
