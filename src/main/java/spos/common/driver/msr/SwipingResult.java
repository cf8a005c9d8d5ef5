/*
 * Immutable swipe result; success() gives code 0, and of() wraps any code.
 */
package spos.common.driver.msr;

import spos.common.driver.ActionResult;

public final class SwipingResult extends ActionResult {
    private SwipingResult(int code) { super(code); }
    public static SwipingResult success() { return of(0); }
    public static SwipingResult of(int code) { return new SwipingResult(code); }
}
