/*
 * Immutable pair fixed at construction. The PrintInfo is held by reference, so changing that
 * object after caching also changes this segment's style.
 */
package spos.common.driver.printer;

/**
 * A text segment waiting in the printer's line cache, with its style.
 */
public class LineCachedMessage {
    private final String message;
    private final PrintInfo printInfo;

    public LineCachedMessage(String message, PrintInfo printInfo) {
        this.message = message;
        this.printInfo = printInfo;
    }

    public String getMessage() {
        return message;
    }

    public PrintInfo getPrintInfo() {
        return printInfo;
    }
}
