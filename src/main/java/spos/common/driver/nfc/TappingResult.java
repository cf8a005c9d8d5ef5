/*
 * Immutable NFC result; success() gives code 0, and of() wraps any code.
 */
package spos.common.driver.nfc;

import spos.common.driver.ActionResult;

public final class TappingResult extends ActionResult {
    private TappingResult(int code) { super(code); }
    public static TappingResult success() { return of(0); }
    public static TappingResult of(int code) { return new TappingResult(code); }
}
