/*
 * Holds one tag's value: created through of() and filled later with setValue. toString renders
 * name=value, printing null when no value was set.
 */
package spos.common.driver.emv;

/**
 * An EMV data element. Names are the tag in hex, padded to at least four characters.
 */
public class EmvTag {
    public static final String TAG_PAN = "005A";
    public static final String TAG_TRACK1_DATA = "0056";
    public static final String TAG_TRACK_2_EQV_DATA = "0057";

    private final String name;
    private String value;

    private EmvTag(String name) {
        this.name = name;
    }

    /**
     * Stores the string as given, with no padding or check, so callers must pass names already
     * padded like TAG_PAN.
     */
    public static EmvTag of(String name) {
        return new EmvTag(name);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
