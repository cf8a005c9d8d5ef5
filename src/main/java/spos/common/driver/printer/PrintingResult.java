/*
 * Immutable printer result; success() is code 0, and fail(code) simply delegates to of(code).
 */
package spos.common.driver.printer;

import spos.common.driver.ActionResult;

public final class PrintingResult extends ActionResult {
    private PrintingResult(int code) { super(code); }
    public static PrintingResult success() { return of(0); }
    public static PrintingResult of(int code) { return new PrintingResult(code); }
    public static PrintingResult fail(int code) { return of(code); }
}
