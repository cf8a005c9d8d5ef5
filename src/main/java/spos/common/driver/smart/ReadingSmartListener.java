/*
 * Callback for any card kind, overloaded for one data string or a list, each with stripe tracks.
 */
package spos.common.driver.smart;

import java.util.List;

import spos.common.driver.msr.MscInfo;

public interface ReadingSmartListener {
    void onResult(ReadingSmartResult result, String data, MscInfo info);

    void onResult(ReadingSmartResult result, List<String> data, MscInfo info);
}
