/*
 * Immutable result shared by the scanning and rendering callbacks; success() is code 0.
 */
package spos.common.driver.qbar;

import spos.common.driver.ActionResult;

public final class ScanningResult extends ActionResult {
    private ScanningResult(int code) { super(code); }
    public static ScanningResult success() { return of(0); }
    public static ScanningResult of(int code) { return new ScanningResult(code); }
}
