/*
 * Static front for android.util.Log. The four level methods all delegate to log, which fills
 * placeholders and appends an optional stack trace before making a single Log.println call.
 */
package spos.common.util;

import android.util.Log;

/**
 * Logging over android.util.Log. Each {} in the message takes the next argument; a Throwable left
 * over at the end is logged with its stack trace.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String message, Object... args) {
        log(Log.DEBUG, tag, message, args);
    }

    public static void i(String tag, String message, Object... args) {
        log(Log.INFO, tag, message, args);
    }

    public static void w(String tag, String message, Object... args) {
        log(Log.WARN, tag, message, args);
    }

    public static void e(String tag, String message, Object... args) {
        log(Log.ERROR, tag, message, args);
    }

    private static void log(int priority, String tag, String message, Object... args) {
        StringBuilder text = new StringBuilder();
        int used = 0;
        int from = 0;
        // Stops at whichever runs out first. With "a {} b {}" and the single argument 1, the text
        // is "a 1 b {}"; arguments beyond the placeholders are not substituted.
        for (int at; used < args.length && (at = message.indexOf("{}", from)) >= 0; from = at + 2) {
            text.append(message, from, at).append(args[used++]);
        }
        text.append(message.substring(from));
        // The trailing Throwable is traced only if no placeholder consumed it. ("x {}", 5, e)
        // gives "x 5" plus e's trace, while ("x {}", e) prints e through toString with no trace.
        if (used < args.length && args[args.length - 1] instanceof Throwable) {
            text.append('\n').append(Log.getStackTraceString((Throwable) args[args.length - 1]));
        }
        Log.println(priority, tag, text.toString());
    }
}
