/*
 * Immutable PSAM result; success() gives code 0, and of() wraps any other code.
 */
package spos.common.driver.psam;

import spos.common.driver.ActionResult;

public final class ReadingPsamResult extends ActionResult {
    private ReadingPsamResult(int code) { super(code); }
    public static ReadingPsamResult success() { return of(0); }
    public static ReadingPsamResult of(int code) { return new ReadingPsamResult(code); }
}
