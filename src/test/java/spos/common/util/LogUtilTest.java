/*
 * Checks LogUtil's {} placeholder formatting through Robolectric's ShadowLog, which captures each
 * log call with its tag, level and message.
 */
package spos.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    /**
     * The newest entry for the tag; this throws if nothing was logged under it.
     */
    private static ShadowLog.LogItem last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1);
    }

    @Test
    public void eachPlaceholderTakesTheNextArgumentAndALeftOverThrowableIsLogged() {
        LogUtil.d("T", "tag {} : {}", "9F26", 42);
        assertEquals("tag 9F26 : 42", last("T").msg);
        assertEquals(Log.DEBUG, last("T").type);

        // The exception comes after the only placeholder has been filled, so its stack trace
        // follows the message after a newline.
        LogUtil.e("T", "open error : {}", "busy", new IllegalStateException("binder gone"));
        assertTrue(last("T").msg.startsWith("open error : busy\njava.lang.IllegalStateException: binder gone"));
        assertEquals(Log.ERROR, last("T").type);

        // Too few arguments leave the placeholder; a Throwable a placeholder takes is not logged twice.
        LogUtil.w("T", "{} then {}", new RuntimeException("x"));
        // The exception fills the first {} with its toString, and with no argument left the second
        // {} stays as written.
        assertEquals("java.lang.RuntimeException: x then {}", last("T").msg);
    }
}
