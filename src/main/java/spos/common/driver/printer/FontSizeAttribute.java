/*
 * Size steps from smallest to largest; PrintInfo stores one by name.
 */
package spos.common.driver.printer;

public enum FontSizeAttribute {
    XSMALL, SMALL, MEDIUM, LARGE, XLARGE
}
