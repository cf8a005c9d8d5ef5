/*
 * Immutable result for EMV steps; success() is code 0, and of() wraps any code through the private
 * constructor.
 */
package spos.common.driver.emv;

import spos.common.driver.ActionResult;

public final class TransactingResult extends ActionResult {
    private TransactingResult(int code) { super(code); }
    public static TransactingResult success() { return of(0); }
    public static TransactingResult of(int code) { return new TransactingResult(code); }
}
