/*
 * Callback delivering a swipe's result code and the tracks read.
 */
package spos.common.driver.msr;

public interface SwipingListener {
    void onResult(SwipingResult result, MscInfo info);
}
