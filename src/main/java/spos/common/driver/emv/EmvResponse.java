/*
 * Getters only: EmvUtil.fill writes into an existing instance whatever keys the service's JSON
 * carries, so a step that omits a key keeps the earlier value.
 */
package spos.common.driver.emv;

/**
 * What a transaction answers: the application chosen, the card's PAN, the amount and the decision
 * (for example APPROVED, DECLINED or ONLINE). Each step fills what it knows.
 */
public class EmvResponse {
    private String aid;
    private String pan;
    private long amount;
    private String decision;

    public String getAid() {
        return aid;
    }

    public String getPan() {
        return pan;
    }

    public long getAmount() {
        return amount;
    }

    public String getDecision() {
        return decision;
    }
}
