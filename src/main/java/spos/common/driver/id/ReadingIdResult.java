/*
 * Wraps an int result code in an ActionResult; the constructor is private, so instances come only
 * from of(code), and success() is of(0).
 */
package spos.common.driver.id;

import spos.common.driver.ActionResult;

public final class ReadingIdResult extends ActionResult {
    private ReadingIdResult(int code) { super(code); }
    public static ReadingIdResult success() { return of(0); }
    public static ReadingIdResult of(int code) { return new ReadingIdResult(code); }
}
