/*
 * Reply keys; CardUtil reads the TRACK entries by their name().
 */
package spos.common.driver.smart;

public enum SmartAttribute {
    APDU, NFC_TYPE, CARD_TYPE, TRACK1, TRACK2, TRACK3
}
