/*
 * Immutable result code shared by the enrol, verify and grab listeners; success() is code 0, and
 * of() wraps any code.
 */
package spos.common.driver.finger;

import spos.common.driver.ActionResult;

public final class IdentifyingResult extends ActionResult {
    private IdentifyingResult(int code) { super(code); }
    public static IdentifyingResult success() { return of(0); }
    public static IdentifyingResult of(int code) { return new IdentifyingResult(code); }
}
