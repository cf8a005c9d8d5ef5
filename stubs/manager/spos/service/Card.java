/* Stand-in for the terminal's device manager (com.belrotec.manager.service): a card presented to its readers. */
package spos.service;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import spos.aidl.IActionCallback;
import spos.common.driver.emv.Aid;
import spos.common.driver.id.IdInfo;
import spos.common.driver.smart.SmartAttribute;

/**
 * A card: its type (a CardAttribute name), NFC tag type, tracks, ID card fields, EMV tags and
 * applications, and the answer it gives to each APDU it knows.
 */
public class Card {

    /** The status word of an APDU the card does not know: instruction not supported. */
    public static final String UNKNOWN_APDU = "6D00";

    public String type;
    public int nfcType;
    public String track1;
    public String track2;
    public String track3;
    public IdInfo id;
    public final Map<String, String> apdus = new HashMap<>();
    public final Map<String, String> tags = new HashMap<>();
    public final List<Aid> aids = new ArrayList<>();

    String answer(String apdu) {
        return apdus.getOrDefault(apdu, UNKNOWN_APDU);
    }

    /** The card's type and tracks, as a reader answers a read. */
    Bundle describe() {
        Bundle attr = new Bundle();
        attr.putString(SmartAttribute.CARD_TYPE.name(), type);
        attr.putInt(SmartAttribute.NFC_TYPE.name(), nfcType);
        attr.putString(SmartAttribute.TRACK1.name(), track1);
        attr.putString(SmartAttribute.TRACK2.name(), track2);
        attr.putString(SmartAttribute.TRACK3.name(), track3);
        return attr;
    }

    /** Reports the card, or that none is there. */
    static int read(Card card, IActionCallback cb) throws RemoteException {
        return card == null ? DeviceManager.reply(cb, DeviceManager.NOTHING_PRESENTED, new Bundle())
                : DeviceManager.reply(cb, 0, card.describe());
    }

    /** Sends one APDU to the card and reports its answer. */
    static int execute(Card card, String apdu, IActionCallback cb) throws RemoteException {
        Bundle attr = new Bundle();
        if (card == null) {
            return DeviceManager.reply(cb, DeviceManager.NOTHING_PRESENTED, attr);
        }
        attr.putString(SmartAttribute.APDU.name(), card.answer(apdu));
        return DeviceManager.reply(cb, 0, attr);
    }

    /**
     * Sends each APDU in turn and reports the answers; an answer other than 9000 fails the batch,
     * and stops it when exitOnFail is set.
     */
    static int execute(Card card, List<String> apdus, boolean exitOnFail, IActionCallback cb) throws RemoteException {
        Bundle attr = new Bundle();
        if (card == null) {
            return DeviceManager.reply(cb, DeviceManager.NOTHING_PRESENTED, attr);
        }
        ArrayList<String> answers = new ArrayList<>();
        int code = 0;
        for (String apdu : apdus) {
            String answer = card.answer(apdu);
            answers.add(answer);
            if (!answer.endsWith("9000")) {
                code = DeviceManager.APDU_FAILED;
                if (exitOnFail) {
                    break;
                }
            }
        }
        attr.putStringArrayList(SmartAttribute.APDU.name(), answers);
        return DeviceManager.reply(cb, code, attr);
    }
}
