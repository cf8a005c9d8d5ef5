/*
 * Drives the chip-card path end to end under Robolectric. It builds a Card with a type, a track 2
 * and one command-to-answer pair, and hands it to a DeviceManager. It then calls SmartAPI's open,
 * readCard, executeApdu and close in that order, printing each call's return value and whatever
 * reaches the listener.
 */
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import spos.api.SmartAPI;
import spos.common.driver.msr.MscInfo;
import spos.common.driver.smart.ReadingSmartListener;
import spos.common.driver.smart.ReadingSmartResult;
import spos.service.Card;
import spos.service.DeviceManager;

/**
 * The README's example: a chip card is presented to the terminal's readers (stand-ins under
 * Robolectric), and an app reads it and sends it an APDU through SmartAPI.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderExample {

    @Test
    public void readCardAndSendApdu() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceManager manager = new DeviceManager(app);
        Card card = new Card();
        // The string is the name of CardAttribute.INTEGRATED_CHIP_CARD.
        card.type = "INTEGRATED_CHIP_CARD";
        card.track2 = "4761739001010010=22122011143804400000";
        // The key is the command and the value is its answer; executeApdu below sends exactly this
        // key string.
        card.apdus.put("00A404000E315041592E5359532E4444463031", "6F145B9BCBB39A9743C1F19A5A8AF2847B0893E968C66A24E2CA1A534BBB");
        manager.card = card;

        ReadingSmartListener listener = new ReadingSmartListener() {
            @Override
            public void onResult(ReadingSmartResult result, String data, MscInfo info) {
                // The track 2 suffix is printed only when info is non-null; otherwise just the
                // code and data appear.
                System.out.println("result " + result.getCode() + ": " + data
                        + (info != null ? ", track 2 " + info.getTrack2() : ""));
            }

            @Override
            public void onResult(ReadingSmartResult result, List<String> data, MscInfo info) {
                System.out.println("result " + result.getCode() + ": " + data);
            }
        };
        SmartAPI smart = SmartAPI.init(app, listener);
        DeviceManager.connect();

        System.out.println("open: " + smart.open());
        System.out.println("readCard: " + smart.readCard(listener, 30));
        System.out.println("executeApdu: " + smart.executeApdu("00A404000E315041592E5359532E4444463031", listener));
        System.out.println("close: " + smart.close());
    }
}
