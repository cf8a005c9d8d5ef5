/*
 * Key naming the PIN value in a pinpad reply.
 */
package spos.common.driver.pinpad;

public enum PinpadAttribute {
    PIN
}
