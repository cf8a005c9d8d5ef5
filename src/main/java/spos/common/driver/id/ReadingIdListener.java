/*
 * Declares one callback that receives a ReadingIdResult together with an IdInfo.
 */
package spos.common.driver.id;

public interface ReadingIdListener {
    void onResult(ReadingIdResult result, IdInfo info);
}
