/*
 * Runs FingerAPI operations against PtSensor, whose static fields decide which finger is on the
 * sensor, whether it is attached and whether its NVM is missing. Operations run off the test
 * thread and report through the Listener, first messages as they happen and then one result at the
 * end. Each check therefore waits on listener.result, which has a five second limit. setUp wipes
 * the stored fingers, resets the sensor flags, starts and connects the client and opens the FINGER
 * service, and tearDown closes it. Templates and images here are a type byte followed by the bytes
 * of the finger's name.
 */
package spos.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrotec.java.xfs.common.IXfsEvent;
import com.belrotec.java.xfs.common.WFSResult;
import com.upek.android.ptapi.PtSensor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import spos.dev.fgp.EnrollOp;
import spos.service.DeviceManager;

@RunWith(RobolectricTestRunner.class)
public class FingerAPITest {

    /** Collects the messages and results an operation delivers; it can hold an operation at its first message. */
    static class Listener implements FingerAPI.MessageListener {
        final List<String> messages = new CopyOnWriteArrayList<>();
        final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        /**
         * A latch of zero lets every message pass at once. A test swaps in a latch of one to park
         * the first operation while it tries a second, and the bounded wait keeps a missed
         * count-down from hanging the test.
         */
        CountDownLatch hold = new CountDownLatch(0);

        @Override
        public void onMessage(String message) {
            messages.add(message);
            try {
                hold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void onFinish(Object result) {
            // The array wrapper lets a null result be queued, because LinkedBlockingQueue rejects
            // null elements.
            results.add(new Object[] { result });
        }

        Object result() throws InterruptedException {
            // If no result arrives within five seconds, poll gives null and the index throws,
            // failing the test instead of blocking it.
            return results.poll(5, TimeUnit.SECONDS)[0];
        }
    }

    static class Handler implements IXfsEvent {
        public void WFS_OPEN_COMPLETE(WFSResult result) {}
        public void WFS_CLOSE_COMPLETE(WFSResult result) {}
        public void WFS_LOCK_COMPLETE(WFSResult result) {}
        public void WFS_UNLOCK_COMPLETE(WFSResult result) {}
        public void WFS_REGISTER_COMPLETE(WFSResult result) {}
        public void WFS_DEREGISTER_COMPLETE(WFSResult result) {}
        public void WFS_GETINFO_COMPLETE(WFSResult result) {}
        public void WFS_EXECUTE_COMPLETE(WFSResult result) {}
    }

    private final Listener listener = new Listener();
    private FingerAPI finger;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        new DeviceManager(app);
        // Stored fingers outlive PtSensor instances, so they are wiped before each test.
        new PtSensor().deleteAllFingers();
        PtSensor.putFinger("alice right index");
        PtSensor.attached = true;
        PtSensor.nvmMissing = false;
        finger = new FingerAPI();
        finger.setMessageListener(listener);
        assertEquals(0, finger.WFPStart(app));
        DeviceManager.connect();
        assertEquals(0, finger.WFPOpen("FINGER", "test", app, new Handler(), 0).getResult());
    }

    @After
    public void tearDown() {
        finger.WFPClose();
    }

    private byte[] enroll(String name) throws InterruptedException {
        PtSensor.putFinger(name);
        finger.enroll();
        return (byte[]) listener.result();
    }

    /** Enrolls the finger on the sensor under an id of the app's own, through EnrollOp itself. */
    private static Object enrollAs(String id) {
        Object[] result = new Object[1];
        // Runs EnrollOp on the test thread and captures its template, which stays null if the
        // enrollment is refused.
        new EnrollOp(new PtSensor(), id) {
            @Override
            protected void onDisplayMessage(String message) {}

            @Override
            protected void onFinished(Object template) {
                result[0] = template;
            }
        }.run();
        return result[0];
    }

    @Test
    public void openAndCloseTheSensor() throws InterruptedException {
        finger.list();
        // A freshly opened sensor lists no fingers.
        assertEquals(0, ((List<?>) listener.result()).size());

        assertEquals(0, finger.WFPClose().getResult());
        finger.list();
        // After close, an operation only receives this message and never delivers a result.
        assertEquals("Open service first", listener.messages.get(listener.messages.size() - 1));
        assertTrue(listener.results.isEmpty());
        assertEquals(-39, new FingerAPI().WFPCancelAsyncRequest(1));

        // an unplugged sensor fails the open
        PtSensor.attached = false;
        // A detached sensor fails the open with -14.
        assertEquals(-14, finger.WFPOpen("FINGER", "test", RuntimeEnvironment.getApplication(), new Handler(), 0).getResult());
        // a sensor whose NVM is missing opens again with an NVM file in the app's files folder
        PtSensor.attached = true;
        PtSensor.nvmMissing = true;
        assertEquals(0, finger.WFPOpen("FINGER", "test", RuntimeEnvironment.getApplication(), new Handler(), 0).getResult());
    }

    @Test
    public void enrollDeliversTheTemplateAndStoresTheFinger() throws InterruptedException {
        byte[] template = enroll("alice right index");
        // The default type byte is 17, and the rest of the template is the finger's name.
        assertEquals(17, template[0]);
        assertEquals("alice right index", new String(template, 1, template.length - 1));
        assertTrue(listener.messages.contains("Put your finger on the sensor"));
        assertTrue(listener.messages.contains("Lift your finger"));

        PtSensor.putFinger("bob left thumb");
        // The type passed in, 2, becomes the first byte of the template.
        finger.enroll(2);
        assertEquals(2, ((byte[]) listener.result())[0]);
        // the type given once is not kept for the next plain enroll
        assertEquals(17, enroll("bob left thumb")[0]);
        finger.list();
        // Every enroll stores a finger, so three are listed even though the same finger was
        // enrolled twice.
        assertEquals(3, ((List<?>) listener.result()).size());
    }

    @Test
    public void aFingerEnrolledUnderAnotherIdIsRefusedAndTheOldOneKept() {
        PtSensor.putFinger("bob left thumb");
        assertNotNull(enrollAs("2"));
        PtSensor.putFinger("alice right index");
        assertNotNull(enrollAs("1"));
        // alice's finger, stored as 1, is refused as 2: nothing is returned, and 2 keeps bob's finger
        assertNull(enrollAs("2"));
        // The refused enroll adds nothing, so two fingers remain.
        assertEquals(2, new PtSensor().listAllFingers().length);
    }

    @Test
    public void enrollWithoutAFingerFails() throws InterruptedException {
        PtSensor.putFinger(null);
        finger.enroll();
        // With no finger on the sensor, enroll delivers a null result and a failure message.
        assertNull(listener.result());
        assertTrue(listener.messages.get(listener.messages.size() - 1).startsWith("Enrollment failed - "));
    }

    @Test
    public void verifyMatchesTheFingerOnTheSensor() throws InterruptedException {
        byte[] bob = enroll("bob left thumb");
        PtSensor.putFinger("alice right index");
        finger.enroll(3);
        byte[] alice = (byte[]) listener.result();
        // Verifying the template with the type it was enrolled under matches and ends with
        // "matched".
        finger.verify(alice, 3);
        assertEquals(true, listener.result());
        assertEquals("matched", listener.messages.get(listener.messages.size() - 1));

        // a template that does not convert from the type given is not verified, and alice, stored
        // and on the sensor, is not matched among all fingers instead
        finger.verify(bob, 3);
        assertEquals(false, listener.result());
        assertTrue(listener.messages.get(listener.messages.size() - 1).startsWith("Verification failed - "));
        // read as type 17 again, bob's template converts and is verified itself
        finger.verify(bob);
        assertEquals(false, listener.result());
        assertEquals("", listener.messages.get(listener.messages.size() - 1));
        // Verifying without a template searches the stored fingers, and the finger on the sensor
        // is among them.
        finger.verify();
        assertEquals(true, listener.result());

        PtSensor.putFinger("carol left index");
        // A finger that was never stored gives false and "No match found.".
        finger.verify();
        assertEquals(false, listener.result());
        assertEquals("No match found.", listener.messages.get(listener.messages.size() - 1));

        // with no finger stored, a template that the app kept is still verified
        finger.clean();
        // The null result from clean is drained so that the next read takes the verify result.
        listener.result();
        PtSensor.putFinger("alice right index");
        finger.verify(alice, 3);
        assertEquals(true, listener.result());
    }

    @Test
    public void grabDeliversTheImage() throws InterruptedException {
        finger.grab();
        byte[] image = (byte[]) listener.result();
        // Grabbed images start with 0x22, followed by the finger's name.
        assertEquals(0x22, image[0]);
        assertEquals("alice right index", new String(image, 1, image.length - 1));
    }

    @Test
    public void listDeliversATemplatePerFingerAndCleanEmptiesIt() throws InterruptedException {
        enroll("alice right index");
        enroll("bob left thumb");
        // list(5) writes 5 as each template's type byte, while a plain list uses 17. The order
        // follows enrollment.
        finger.list(5);
        List<?> templates = (List<?>) listener.result();
        byte[] bob = (byte[]) templates.get(1);
        assertEquals(5, bob[0]);
        assertEquals("bob left thumb", new String(bob, 1, bob.length - 1));
        finger.list();
        assertEquals(17, ((byte[]) ((List<?>) listener.result()).get(1))[0]);

        finger.clean();
        assertNull(listener.result());
        finger.list();
        assertEquals(0, ((List<?>) listener.result()).size());
    }

    @Test
    public void aSecondOperationWhileOneRunsIsRefused() throws InterruptedException {
        listener.hold = new CountDownLatch(1);
        finger.enroll();
        // Waits until the enroll is parked in onMessage, so the grab arrives while the enroll is
        // still running.
        while (listener.messages.isEmpty()) {
            Thread.sleep(5);
        }
        finger.grab();
        listener.hold.countDown();

        assertTrue(listener.result() instanceof byte[]);
        // The refused grab never delivers a result. Only the enroll's template arrives, and list
        // then shows that single finger.
        assertNull(listener.results.poll(200, TimeUnit.MILLISECONDS));
        finger.list();
        assertEquals(1, ((List<?>) listener.result()).size());
    }
}
