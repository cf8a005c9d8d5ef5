/*
 * Names of the style properties a printed segment can carry.
 */
package spos.common.driver.printer;

public enum Attribute {
    ALIGNMENT, FONTSIZE, GRAY, BOLD, ITALIC, UNDERLINE, REVERSE
}
