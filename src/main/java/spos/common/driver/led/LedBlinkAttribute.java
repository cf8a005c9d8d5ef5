/*
 * Keys naming the blink settings: type, repeat count and interval.
 */
package spos.common.driver.led;

public enum LedBlinkAttribute {
    BLINK_TYPE, TIMES, INTERVAL
}
