/*
 * Print density levels; NORMAL is the only one defined.
 */
package spos.common.driver.printer;

public enum GrayAttribute {
    NORMAL
}
