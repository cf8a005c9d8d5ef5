/*
 * Key naming the scanned data in a scanner reply.
 */
package spos.common.driver.qbar;

public enum ScanAttribute {
    SCAN_RESULT
}
