/*
 * Keys naming the four LED colours that LedInfo can select.
 */
package spos.common.driver.led;

public enum LedLightAttribute {
    BLUE, YELLOW, GREEN, RED
}
