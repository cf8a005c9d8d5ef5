/*
 * Walks EmvAPI through configure, init, do, complete and end against a chip card whose AIDs and
 * tags are set in setUp. It checks that each step fills the caller's own EmvResponse. It also
 * checks the blocking getters that read card data, and the results those calls give before the
 * binding connects.
 */
package spos.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import spos.common.driver.emv.Aid;
import spos.common.driver.emv.EmvParameter;
import spos.common.driver.emv.EmvResponse;
import spos.common.driver.emv.EmvTag;
import spos.service.Card;
import spos.service.DeviceManager;

@RunWith(RobolectricTestRunner.class)
public class EmvAPITest {

    private Application app;
    private DeviceManager manager;
    private Recorder rec = new Recorder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = new DeviceManager(app);
        // The card offers one application and three tags. The track 2 tag uses D where the getter
        // later returns =.
        Card card = new Card();
        card.type = "INTEGRATED_CHIP_CARD";
        Aid visa = new Aid();
        visa.setAid("A0000000031010");
        visa.setLabel("VISA CREDIT");
        card.aids.add(visa);
        card.tags.put(EmvTag.TAG_PAN, "4761739001010010");
        card.tags.put(EmvTag.TAG_TRACK_2_EQV_DATA, "4761739001010010D22122011143804400000");
        card.tags.put("9F26", "1F2E3D4C5B6A7988");
        manager.card = card;
    }

    @Test
    public void transactionFillsTheCallersResponses() {
        EmvAPI emv = EmvAPI.init(app, rec);
        DeviceManager.connect();
        assertEquals(0, rec.code);
        assertEquals(0, emv.open());

        EmvParameter parameter = new EmvParameter();
        parameter.setCurrencyCode("0156");
        parameter.setAmount(1250);
        assertEquals(0, emv.configTransaction(parameter));
        // The parameters are stored on the manager's emv config.
        assertEquals("0156", manager.emv.config.getCurrencyCode());

        EmvResponse response = new EmvResponse();
        // Init fills the AID and PAN into the caller's response object.
        assertEquals(0, emv.initTransaction(parameter, response));
        assertEquals("A0000000031010", response.getAid());
        assertEquals("4761739001010010", response.getPan());
        assertEquals(0, emv.doTransaction(parameter, response));
        // doTransaction adds the amount 1250 and an ONLINE decision.
        assertEquals(1250, response.getAmount());
        assertEquals("ONLINE", response.getDecision());
        // Fields a step does not answer keep what earlier steps filled.
        assertEquals("4761739001010010", response.getPan());

        // Response code 00 completes as APPROVED, and 51 completes as DECLINED.
        parameter.setResponseCode("00");
        assertEquals(0, emv.completeTransaction(parameter, response));
        assertEquals("APPROVED", response.getDecision());
        parameter.setResponseCode("51");
        emv.completeTransaction(parameter, response);
        assertEquals("DECLINED", response.getDecision());
        assertEquals(0, emv.endTransaction());
        assertEquals(0, emv.close());
    }

    @Test
    public void cardDataComesFromTheCard() {
        // This init has no listener, and the getters return their values directly.
        EmvAPI emv = EmvAPI.init(app);
        DeviceManager.connect();

        List<Aid> aids = emv.getAids(30);
        assertEquals(1, aids.size());
        assertEquals("VISA CREDIT", aids.get(0).getLabel());
        assertEquals("4761739001010010", emv.getPan());
        // The D separator in the stored tag comes back as =. The card has no track 1, so the
        // getter gives an empty string.
        assertEquals("4761739001010010=22122011143804400000", emv.getTrack2());
        assertEquals("", emv.getTrack1());
        assertEquals("1F2E3D4C5B6A7988", emv.getEmvTag("9F26").getValue());
        // A name under four characters is not asked.
        manager.card.tags.put("5A", "4761739001010010");
        assertNull(emv.getEmvTag("5A"));
    }

    @Test
    public void callsBeforeTheBindingFail() {
        EmvAPI emv = EmvAPI.init(app);
        EmvParameter parameter = new EmvParameter();

        // Before connect, int calls give 9998, the AID list and PAN are null, and track 2 is
        // empty.
        assertEquals(9998, emv.open());
        assertEquals(9998, emv.initTransaction(parameter, new EmvResponse()));
        assertNull(emv.getAids(30));
        assertNull(emv.getPan());
        assertEquals("", emv.getTrack2());
        assertEquals(9998, emv.close());
    }
}
