/*
 * Immutable install result; success() gives code 0, and of() wraps any code.
 */
package spos.common.driver.sys;

import spos.common.driver.ActionResult;

public final class InstallingResult extends ActionResult {
    private InstallingResult(int code) { super(code); }
    public static InstallingResult success() { return of(0); }
    public static InstallingResult of(int code) { return new InstallingResult(code); }
}
