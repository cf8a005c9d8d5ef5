/*
 * Exercises the card reader clients IccAPI, IdAPI, MsrAPI, NfcAPI, PsamAPI and SmartAPI against a
 * DeviceManager whose card, PSAM slots and APDU answers are set by the test. Each test presents a
 * card first, then calls init with the Recorder as listener, then calls DeviceManager.connect to
 * finish the binding, and only then opens and reads. Any call made before connect returns 9998.
 * Results arrive through the Recorder, whose code and data hold the latest callback, so each
 * assertion reads what the call just before it delivered. Every APDU answer comes from the card's
 * apdus map, and a command missing from it comes back as Card.UNKNOWN_APDU.
 */
package spos.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import spos.common.driver.id.IdInfo;
import spos.common.driver.msr.MscInfo;
import spos.service.Card;
import spos.service.DeviceManager;

@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

    /**
     * SELECT and READ are given stored answers in present; UNKNOWN is never given one, so it
     * always draws Card.UNKNOWN_APDU.
     */
    private static final String SELECT = "00A4040007A0000000031010";
    private static final String READ = "00B2010C00";
    private static final String UNKNOWN = "80CA9F1700";

    private Application app;
    private DeviceManager manager;
    /**
     * Every listener callback overwrites this Recorder's fields, so each check sees only the last
     * callback.
     */
    private Recorder rec = new Recorder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = new DeviceManager(app);
    }

    /**
     * Installs a card of the given type on the manager, with fixed tracks, an nfcType of 2 and
     * answers for SELECT and READ. Calling it again replaces the card, which lets a test change
     * the card type midway.
     */
    private Card present(String type) {
        Card card = new Card();
        card.type = type;
        card.nfcType = 2;
        card.track1 = "B4761739001010010^VISA TEST^22122011143800000";
        card.track2 = "4761739001010010=22122011143804400000";
        card.apdus.put(SELECT, "6F108407A0000000031010A5059000");
        card.apdus.put(READ, "70125A0847617390010100109000");
        manager.card = card;
        return card;
    }

    @Test
    public void iccInsertsAndExecutesApdus() {
        present("INTEGRATED_CHIP_CARD");
        IccAPI icc = IccAPI.init(app, rec);
        DeviceManager.connect();
        // An init given a listener reports 0 to it once connect has bound the service.
        assertEquals(0, rec.code);
        assertEquals(0, icc.open());

        // The insert returns 0 straight away and also reports 0 to the listener.
        assertEquals(0, icc.insertCard(rec, 30));
        assertEquals(0, rec.code);
        icc.executeApdu(SELECT, rec);
        assertEquals("6F108407A0000000031010A5059000", rec.data);
        // A command the card does not know still completes, with Card.UNKNOWN_APDU as its data.
        icc.executeApdu(UNKNOWN, rec, 10);
        assertEquals(Card.UNKNOWN_APDU, rec.data);

        // exitOnFail stops at the first answer other than 9000.
        icc.executeBatch(Arrays.asList(SELECT, UNKNOWN, READ), true, rec);
        assertEquals(DeviceManager.APDU_FAILED, rec.code);
        assertEquals(Arrays.asList("6F108407A0000000031010A5059000", Card.UNKNOWN_APDU), rec.data);
        // With exitOnFail false, all three commands run, so the list holds three answers even
        // though the second one failed.
        icc.executeBatch(Arrays.asList(SELECT, UNKNOWN, READ), false, rec, 10);
        assertEquals(3, ((List<?>) rec.data).size());
        assertEquals(0, icc.finish());
        assertEquals(0, icc.close());
    }

    @Test
    public void iccReportsNoCardInserted() {
        present("NFC_CARD");
        // With an NFC card presented, the ICC slot is empty, so the insert reports
        // NOTHING_PRESENTED. The init also accepts a null listener.
        IccAPI icc = IccAPI.init(app, null);
        DeviceManager.connect();
        icc.insertCard(rec, 30);
        assertEquals(DeviceManager.NOTHING_PRESENTED, rec.code);
    }

    @Test
    public void idReadDeliversTheCardsFields() {
        Card card = present("NFC_CARD");
        // The IdInfo placed on the card is exactly what readId delivers as data.
        card.id = new IdInfo();
        card.id.setName("Zhang San");
        card.id.setNumber("110101199003070011");
        card.id.setBirthday("19900307");
        IdAPI id = IdAPI.init(app, rec);
        DeviceManager.connect();
        assertEquals(0, id.open());

        assertEquals(0, id.readId(rec, 30));
        IdInfo info = (IdInfo) rec.data;
        assertEquals("Zhang San", info.getName());
        assertEquals("110101199003070011", info.getNumber());
        assertEquals("19900307", info.getBirthday());
        // The ID reader answers APDUs from the same map as the other readers.
        id.executeApdu(READ, rec);
        assertEquals("70125A0847617390010100109000", rec.data);
        id.executeBatch(Arrays.asList(SELECT, READ), true, rec, 10);
        assertEquals(0, rec.code);
        assertEquals(2, ((List<?>) rec.data).size());
        assertEquals(0, id.close());
    }

    @Test
    public void msrSwipeDeliversTheTracks() {
        present("MAGNETIC_STRIP_CARD");
        MsrAPI msr = MsrAPI.init(app, rec);
        DeviceManager.connect();
        assertEquals(0, msr.open());

        assertEquals(0, msr.swipeCard(rec, 30));
        MscInfo info = (MscInfo) rec.data;
        assertEquals("4761739001010010=22122011143804400000", info.getTrack2());
        assertEquals("B4761739001010010^VISA TEST^22122011143800000", info.getTrack1());
        // Track 3 is null because present never sets one.
        assertNull(info.getTrack3());
        assertEquals(0, msr.close());
    }

    @Test
    public void nfcTapGivesTheTagTypeAndExecutesApdus() {
        present("NFC_CARD");
        NfcAPI nfc = NfcAPI.init(app, rec);
        DeviceManager.connect();
        assertEquals(0, nfc.open());

        nfc.tapCard(rec, 30);
        // The tag type arrives as the string form of the card's nfcType, which is 2.
        assertEquals("2", rec.data);
        nfc.executeApdu(SELECT, rec, 10);
        assertEquals("6F108407A0000000031010A5059000", rec.data);
        nfc.executeBatch(Arrays.asList(SELECT, READ), true, rec);
        assertEquals(Arrays.asList("6F108407A0000000031010A5059000", "70125A0847617390010100109000"), rec.data);
        assertEquals(0, nfc.close());
    }

    @Test
    public void psamWorksOnItsSlot() {
        Card sam = new Card();
        // A PSAM is a Card placed in the manager's psams map under its slot byte. Slot 2 has no
        // card, so reading it reports NOTHING_PRESENTED.
        sam.apdus.put("0084000008", "1122334455667788" + "9000");
        manager.psams.put((byte) 1, sam);
        PsamAPI psam = PsamAPI.init(app, rec);
        DeviceManager.connect();
        assertEquals(0, psam.open());

        psam.readPsam((byte) 1, rec, 30);
        assertEquals(0, rec.code);
        psam.readPsam((byte) 2, rec, 30);
        assertEquals(DeviceManager.NOTHING_PRESENTED, rec.code);
        psam.executeApdu((byte) 1, "0084000008", rec);
        assertEquals("11223344556677889000", rec.data);
        psam.executeBatch((byte) 1, Arrays.asList("0084000008", UNKNOWN), false, rec, 10);
        assertEquals(Arrays.asList("11223344556677889000", Card.UNKNOWN_APDU), rec.data);
        assertEquals(0, psam.finish((byte) 1));
        assertEquals(0, psam.close());
    }

    @Test
    public void smartReadsTheCardAndRoutesApdusByItsType() {
        present("NFC_CARD");
        SmartAPI smart = SmartAPI.init(app, rec);
        DeviceManager.connect();
        assertEquals(0, rec.code);
        assertEquals(0, smart.open());

        // No card read yet: nothing is sent and the listener is not called.
        rec.calls = 0;
        // With no card read yet, -7001 is returned directly and the listener is never called.
        assertEquals(-7001, smart.executeApdu(SELECT, rec));
        assertEquals(0, rec.calls);

        assertEquals(0, smart.readCard(rec, 30));
        // readCard delivers the card type as data and the tracks through rec.info.
        assertEquals("NFC_CARD", rec.data);
        assertEquals("4761739001010010=22122011143804400000", rec.info.getTrack2());
        // The ICC reader holds no card, so only the NFC reader can answer.
        smart.executeApdu(SELECT, rec);
        assertEquals(0, rec.code);
        assertEquals("6F108407A0000000031010A5059000", rec.data);

        // Replacing the card with a chip card and reading again sends the batch to the ICC reader
        // instead.
        present("INTEGRATED_CHIP_CARD");
        smart.readCard(rec, 30);
        smart.executeBatch(Arrays.asList(SELECT, READ), true, rec, 10);
        assertEquals(0, rec.code);
        assertEquals(2, ((List<?>) rec.data).size());
        assertEquals(0, smart.finish());
    }

    @Test
    public void smartIsReadyOnlyOnceBothReadersAreBound() {
        // Making this action unbindable leaves SmartAPI with one reader bound. Init therefore
        // stays silent until the test delivers the second connection itself, using the manager's
        // icc binder.
        shadowOf(app).declareActionUnbindable("spos.intent.action.ACTION_INSERTING");
        SmartAPI smart = SmartAPI.init(app, rec);
        DeviceManager.connect();
        assertEquals(0, rec.calls);

        smart.conn.onServiceConnected(null, manager.icc);
        assertEquals(0, rec.code);
        assertEquals(0, smart.open());
    }

    @Test
    public void smartRefusesApdusForAStripeCard() {
        present("MAGNETIC_STRIP_CARD");
        SmartAPI smart = SmartAPI.init(app, null);
        DeviceManager.connect();
        smart.readCard(rec, 30);

        // For a stripe card, both APDU calls return -7003 and the single command also reports it.
        // After the batch, the recorder's data is null.
        assertEquals(-7003, smart.executeApdu(SELECT, rec, 10));
        assertEquals(-7003, rec.code);
        assertEquals(-7003, smart.executeBatch(Arrays.asList(SELECT), true, rec));
        assertNull(rec.data);
    }

    @Test
    public void callsBeforeTheBindingGive9998() {
        present("INTEGRATED_CHIP_CARD");
        // Every client refuses its first call with 9998 when it is made before connect.
        assertEquals(9998, IccAPI.init(app, rec).insertCard(rec, 30));
        assertEquals(9998, IdAPI.init(app, rec).readId(rec, 30));
        assertEquals(9998, MsrAPI.init(app, rec).swipeCard(rec, 30));
        assertEquals(9998, NfcAPI.init(app, rec).tapCard(rec, 30));
        assertEquals(9998, PsamAPI.init(app, rec).readPsam((byte) 1, rec, 30));
        assertEquals(9998, SmartAPI.init(app, rec).readCard(rec, 30));
    }

    @Test
    public void closeUnbinds() {
        SmartAPI smart = SmartAPI.init(app, null);
        NfcAPI nfc = NfcAPI.init(app, null);
        DeviceManager.connect();

        assertEquals(0, smart.close());
        assertEquals(0, nfc.close());
        // Closing both clients unbinds all three connections they hold, the smart client's two
        // readers plus the NFC client's one, and leaves none bound.
        assertEquals(3, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }
}
