/*
 * Immutable card-read result; success() gives code 0, and of() wraps any other code.
 */
package spos.common.driver.smart;

import spos.common.driver.ActionResult;

public final class ReadingSmartResult extends ActionResult {
    private ReadingSmartResult(int code) { super(code); }
    public static ReadingSmartResult success() { return of(0); }
    public static ReadingSmartResult of(int code) { return new ReadingSmartResult(code); }
}
