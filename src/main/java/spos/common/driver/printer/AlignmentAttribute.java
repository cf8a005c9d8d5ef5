/*
 * Alignment names; PrintInfo stores one as its name() string.
 */
package spos.common.driver.printer;

public enum AlignmentAttribute {
    LEFT, CENTER, RIGHT
}
