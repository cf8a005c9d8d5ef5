/*
 * PSAM callback, overloaded for a single answer string or a list of answers.
 */
package spos.common.driver.psam;

import java.util.List;

public interface ReadingPsamListener {
    void onResult(ReadingPsamResult result, String answer);

    void onResult(ReadingPsamResult result, List<String> answers);
}
