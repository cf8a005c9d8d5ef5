/*
 * NFC callback, overloaded for a single answer string or a list of answers.
 */
package spos.common.driver.nfc;

import java.util.List;

public interface TappingListener {
    void onResult(TappingResult result, String answer);

    void onResult(TappingResult result, List<String> answers);
}
