/*
 * Chip-card callback, overloaded for a single answer string or a list of answers.
 */
package spos.common.driver.icc;

import java.util.List;

public interface InsertingListener {
    void onResult(InsertingResult result, String answer);

    void onResult(InsertingResult result, List<String> answers);
}
