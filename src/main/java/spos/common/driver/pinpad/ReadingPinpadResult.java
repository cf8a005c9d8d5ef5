/*
 * Immutable pinpad result; success() gives code 0, and of() wraps any other code.
 */
package spos.common.driver.pinpad;

import spos.common.driver.ActionResult;

public final class ReadingPinpadResult extends ActionResult {
    private ReadingPinpadResult(int code) { super(code); }
    public static ReadingPinpadResult success() { return of(0); }
    public static ReadingPinpadResult of(int code) { return new ReadingPinpadResult(code); }
}
