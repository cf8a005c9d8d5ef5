/*
 * Immutable base holding one int code, set once through the protected constructor, so only
 * subclasses create instances.
 */
package spos.common.driver;

/**
 * The code a device call ended with: 0 on success, the service's or the API's error code
 * otherwise. Each device's result type extends this one.
 */
public abstract class ActionResult {

    private final int code;

    protected ActionResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
