/*
 * Exercises the fingerprint, LED, PIN pad, barcode and system clients against a DeviceManager
 * whose fields supply what each device reads or records: the finger, the PIN, the scanned code,
 * the lit LEDs and the installed packages. Tests follow the same order as the card tests: init,
 * then DeviceManager.connect, then open. Replies land in the Recorder, which also keeps the width
 * and height of rendered images. Rendered codes are decoded with ZXing to show that the image
 * really encodes the message.
 */
package spos.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

import spos.common.driver.led.LedInfo;
import spos.common.driver.qbar.QbarInfo;
import spos.service.DeviceManager;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    private Application app;
    private DeviceManager manager;
    private Recorder rec = new Recorder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = new DeviceManager(app);
    }

    @Test
    public void fingerprintServiceEnrollsVerifiesAndGrabs() throws Exception {
        // The enrolled template is the SHA-256 digest of the finger string. Verifying with the
        // same string therefore gives true, and changing the finger gives false, while grab
        // returns the raw bytes of the current finger.
        manager.finger = "right index of alice";
        FprintAPI finger = FprintAPI.init(app, rec);
        DeviceManager.connect();
        assertEquals(0, finger.open());

        assertEquals(0, finger.enroll(null, rec, 30));
        byte[] template = (byte[]) rec.data;
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("right index of alice".getBytes()), template);
        finger.verify(template, rec, 30);
        assertEquals(true, rec.data);
        manager.finger = "right index of bob";
        finger.verify(template, rec, 30);
        assertEquals(false, rec.data);
        finger.grab(rec, 30);
        assertArrayEquals("right index of bob".getBytes(), (byte[]) rec.data);

        // With no finger present, the grab reports NOTHING_PRESENTED instead of delivering data.
        manager.finger = null;
        finger.grab(rec, 30);
        assertEquals(DeviceManager.NOTHING_PRESENTED, rec.code);
        assertEquals(0, finger.close());
    }

    @Test
    public void ledsLightAndBlink() {
        LedAPI led = LedAPI.init(app, rec);
        DeviceManager.connect();
        assertEquals(0, led.open());

        LedInfo info = new LedInfo();
        info.setBlue(true);
        info.setRed(false);
        // A colour set to false is sent as off, while a colour left unset is not sent at all.
        assertEquals(0, led.lightLed(info));
        assertEquals(true, manager.led.leds.get("BLUE"));
        assertEquals(false, manager.led.leds.get("RED"));
        // Only the colours chosen are sent.
        assertFalse(manager.led.leds.containsKey("GREEN"));

        info = new LedInfo();
        info.setGreen(true);
        // A later call only adds the colours it names, so blue stays on from the first call.
        led.lightLed(info);
        assertEquals(true, manager.led.leds.get("BLUE"));
        assertEquals(true, manager.led.leds.get("GREEN"));

        info.setTimes(3);
        info.setInterval(200);
        // The code is primed to -1 so the check proves that blink called back with 0. The manager
        // records the 3 times as its blink count.
        rec.code = -1;
        assertEquals(0, led.blink(info, rec));
        assertEquals(0, rec.code);
        assertEquals(3, manager.led.blinks);
        assertEquals(0, led.close());
    }

    @Test
    public void pinpadGivesThePinTyped() {
        manager.pin = "1234";
        // This init takes no listener. The blocking getters return the PIN itself, and the
        // listener overloads return 0 and deliver it as data.
        PinpadAPI pinpad = PinpadAPI.init(app);
        DeviceManager.connect();
        assertEquals(0, pinpad.open());

        assertEquals("1234", pinpad.getOfflinePin());
        assertEquals(0, pinpad.getOfflinePin(rec));
        assertEquals("1234", rec.data);
        // ISO 9564 format 0: 041234FFFFFFFFFF XOR 0000400000123456.
        assertEquals("041274FFFFEDCBA9", pinpad.getOnlinePin("1", "4000001234562"));
        // The PAN block is four zeros followed by the 12 digits before the check digit,
        // 400000123456 from 4000001234562. The listener overload delivers the same result.
        pinpad.getOnlinePin("1", "4000001234562", rec);
        assertEquals("041274FFFFEDCBA9", rec.data);

        manager.pin = null;
        pinpad.getOfflinePin(rec);
        assertEquals(DeviceManager.NOTHING_PRESENTED, rec.code);
        assertEquals(0, pinpad.close());
    }

    @Test
    public void blockingPinCallsGiveEmptyBeforeTheBinding() {
        manager.pin = "1234";
        PinpadAPI pinpad = PinpadAPI.init(app);

        // Before connect, the blocking calls give empty strings and the listener call gives 9998.
        assertEquals("", pinpad.getOfflinePin());
        assertEquals("", pinpad.getOnlinePin("1", "4000001234562"));
        assertEquals(9998, pinpad.getOfflinePin(rec));
    }

    @Test
    public void qbarCreatesCodes() throws NotFoundException {
        QbarAPI qbar = QbarAPI.init(app, rec);
        DeviceManager.connect();
        assertEquals(0, qbar.open());

        QbarInfo info = new QbarInfo();
        info.setMessage("ORDER-20261216-0042");
        info.setWidth(300);
        info.setHeight(80);
        // The rendered image comes back as luminance bytes with its width and height, which is
        // what decode needs.
        assertEquals(0, qbar.createBarCode(info, rec));
        assertEquals(0, rec.code);
        assertEquals(300, rec.width);
        assertEquals(80, rec.height);
        assertEquals("ORDER-20261216-0042", decode(rec));

        info.setWidth(200);
        info.setHeight(200);
        qbar.createQrCode(info, rec);
        assertEquals("ORDER-20261216-0042", decode(rec));
        // createQbar chooses the symbology by render type name, and an unknown name reports
        // NOTHING_PRESENTED.
        info.setRenderType("DATA_MATRIX");
        qbar.createQbar(info, rec);
        assertEquals(0, rec.code);
        info.setRenderType("NO_SUCH_CODE");
        qbar.createQbar(info, rec);
        assertEquals(DeviceManager.NOTHING_PRESENTED, rec.code);
        assertEquals(0, qbar.close());
    }

    @Test
    public void qbarScansTheCodePresented() {
        QbarAPI qbar = QbarAPI.init(app, null);
        DeviceManager.connect();

        // Scans report NOTHING_PRESENTED until manager.code is set. After that, every scan kind
        // delivers the code's bytes.
        qbar.scanBarCode(rec, 30);
        assertEquals(DeviceManager.NOTHING_PRESENTED, rec.code);
        manager.code = "https://pay.example/t/42";
        qbar.scanQrCode(rec, 30);
        assertEquals(0, rec.code);
        assertArrayEquals("https://pay.example/t/42".getBytes(), (byte[]) rec.data);
        qbar.scanQbar(rec, 30);
        assertArrayEquals("https://pay.example/t/42".getBytes(), (byte[]) rec.data);
    }

    @Test
    public void sysInstallsAndUninstalls() throws IOException {
        SysAPI sys = SysAPI.init(app, rec);
        DeviceManager.connect();
        assertEquals(0, sys.open());
        File apk = new File(app.getCacheDir(), "com.shop.pos.apk");
        apk.createNewFile();

        // Installing the file com.shop.pos.apk records the package com.shop.pos on the manager.
        assertEquals(0, sys.install(apk.getPath(), rec));
        assertEquals(0, rec.code);
        assertTrue(manager.system.installed.contains("com.shop.pos"));
        // A path with no file reports code 1, with a message as data.
        sys.install(new File(app.getCacheDir(), "missing.apk").getPath(), rec);
        assertEquals(1, rec.code);
        assertTrue(((String) rec.data).startsWith("No package at"));

        sys.uninstall("com.shop.pos", rec);
        assertEquals(0, rec.code);
        // A second uninstall of the same package reports 1 with a "Not installed" message.
        sys.uninstall("com.shop.pos", rec);
        assertEquals(1, rec.code);
        assertEquals("Not installed: com.shop.pos", rec.data);
        assertEquals(0, sys.close());
    }

    @Test
    public void closeUnbinds() {
        LedAPI led = LedAPI.init(app, null);
        QbarAPI qbar = QbarAPI.init(app, null);
        // LedAPI skips the remote close when never bound, but still unbinds.
        assertEquals(0, led.close());
        DeviceManager.connect();
        qbar.close();
        // Each client holds one connection, so two unbinds are recorded.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    /** The text of the code in the image the last rendering delivered, read with ZXing. */
    private static String decode(Recorder rec) throws NotFoundException {
        // Wraps the recorder's bytes as a width by height luminance plane with no crop or
        // mirroring, then binarizes and decodes it. NotFoundException is thrown if no code is
        // found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                (byte[]) rec.data, rec.width, rec.height, 0, 0, rec.width, rec.height, false)))).getText();
    }
}
