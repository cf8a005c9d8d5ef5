/*
 * Mutable bean whose field names matter: EmvUtil.extractAidList fills a List of these through
 * Gson, which matches JSON keys to aid and label.
 */
package spos.common.driver.emv;

/**
 * An application on the card: its identifier and its label.
 */
public class Aid {
    private String aid;
    private String label;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
