/*
 * Card kinds; the example sets Card.type to one of these names.
 */
package spos.common.driver.smart;

public enum CardAttribute {
    INTEGRATED_CHIP_CARD, NFC_CARD, MAGNETIC_STRIP_CARD
}
