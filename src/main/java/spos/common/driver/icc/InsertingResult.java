/*
 * Immutable result of chip-card calls; success() gives code 0, and of() wraps any other code.
 */
package spos.common.driver.icc;

import spos.common.driver.ActionResult;

public final class InsertingResult extends ActionResult {
    private InsertingResult(int code) { super(code); }
    public static InsertingResult success() { return of(0); }
    public static InsertingResult of(int code) { return new InsertingResult(code); }
}
