/*
 * Immutable LED result; success() gives code 0, and of() wraps any code.
 */
package spos.common.driver.led;

import spos.common.driver.ActionResult;

public final class LightingResult extends ActionResult {
    private LightingResult(int code) { super(code); }
    public static LightingResult success() { return of(0); }
    public static LightingResult of(int code) { return new LightingResult(code); }
}
