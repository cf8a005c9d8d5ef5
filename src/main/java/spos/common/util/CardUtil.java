/*
 * Stateless helper with a private constructor; buildMscInfo copies three string entries from a
 * Bundle into a new MscInfo.
 */
package spos.common.util;

import android.os.Bundle;

import spos.common.driver.msr.MscInfo;
import spos.common.driver.smart.SmartAttribute;

/**
 * Reads card data out of a reader service's reply.
 */
public final class CardUtil {

    private CardUtil() {
    }

    /**
     * The tracks the service put in the reply under the SmartAttribute track keys.
     */
    public static MscInfo buildMscInfo(Bundle bundle) {
        MscInfo info = new MscInfo();
        // Bundle.getString returns null for a missing key, so an absent track becomes a null field
        // rather than an error.
        info.setTrack1(bundle.getString(SmartAttribute.TRACK1.name()));
        info.setTrack2(bundle.getString(SmartAttribute.TRACK2.name()));
        info.setTrack3(bundle.getString(SmartAttribute.TRACK3.name()));
        return info;
    }
}
