/*
 * Drives the xDev client through its whole lifecycle against a DeviceManager built on the
 * Robolectric application. Each call is checked twice: once through the WFSResult it returns, and
 * once through the completion the Handler records. Every test starts the client, connects the
 * manager's binding with the static DeviceManager.connect, and then opens a logical service. That
 * order matters, because an open made before connect comes back as -39. The Handler's map is the
 * shared state the assertions read.
 */
package com.belrotec.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.belrotec.java.xfs.common.IXfsEvent;
import com.belrotec.java.xfs.common.WFSResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import spos.service.DeviceManager;

@RunWith(RobolectricTestRunner.class)
public class XDevTest {

    /** A command's argument, as an app would type it. */
    public static class Dispense {
        public String currency;
        public int amount;
    }

    /** An app's handler: keeps each completion and event by name. */
    public static class Handler implements IXfsEvent {
        /**
         * Entries are keyed by completion kind, so a second completion of the same kind overwrites
         * the first and assertions always see the latest one.
         */
        final Map<String, WFSResult> got = new HashMap<>();

        public void WFS_OPEN_COMPLETE(WFSResult result) { got.put("OPEN", result); }
        public void WFS_CLOSE_COMPLETE(WFSResult result) { got.put("CLOSE", result); }
        public void WFS_LOCK_COMPLETE(WFSResult result) { got.put("LOCK", result); }
        public void WFS_UNLOCK_COMPLETE(WFSResult result) { got.put("UNLOCK", result); }
        public void WFS_REGISTER_COMPLETE(WFSResult result) { got.put("REGISTER", result); }
        public void WFS_DEREGISTER_COMPLETE(WFSResult result) { got.put("DEREGISTER", result); }
        public void WFS_GETINFO_COMPLETE(WFSResult result) { got.put("GETINFO", result); }
        public void WFS_EXECUTE_COMPLETE(WFSResult result) { got.put("EXECUTE", result); }
        public void WFS_EXECUTE_EVENT(WFSResult result) { got.put("EVENT", result); }
    }

    private Application app;
    private DeviceManager manager;
    private final Handler handler = new Handler();
    /**
     * JUnit creates a new test object for each test method, so neither this client nor its open
     * state carries over between tests.
     */
    private final xDev dev = new xDev();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Later checks read the manager's xfs field to see what the client passed on, such as the
        // logical name or the cancelled request id.
        manager = new DeviceManager(app);
    }

    /**
     * This is the common precondition for tests that need an open service. The open is asserted
     * here so that a failed open is reported at its source rather than as a missing completion
     * later.
     */
    private void open() {
        dev.WFPStart(app);
        DeviceManager.connect();
        assertEquals(0, dev.WFPOpen("CDM30", "shop", app, handler, 0).getResult());
    }

    private static Dispense dispense(int amount) {
        Dispense dispense = new Dispense();
        dispense.currency = "EUR";
        dispense.amount = amount;
        return dispense;
    }

    @Test
    public void openCompletesToTheHandler() {
        assertEquals(0, dev.WFPStart(app));
        // Before DeviceManager.connect, the open is refused with -39 and nothing reaches the
        // handler.
        assertEquals(-39, dev.WFPOpen("CDM30", "shop", app, handler, 0).getResult());
        DeviceManager.connect();
        // Once bound, a null handler gives -26, and an empty logical name or a negative timeout
        // gives -52. None of these refusals produce an OPEN completion, as the containsKey check
        // below confirms.
        assertEquals(-26, dev.WFPOpen("CDM30", "shop", app, null, 0).getResult());
        assertEquals(-52, dev.WFPOpen("", "shop", app, handler, 0).getResult());
        assertEquals(-52, dev.WFPOpen("CDM30", "shop", app, handler, -1).getResult());
        assertFalse(handler.got.containsKey("OPEN"));

        assertEquals(0, dev.WFPOpen("CDM30", "shop", app, handler, 0).getResult());
        assertEquals(0, handler.got.get("OPEN").getResult());
        // The OPEN completion carries the logical name as its data, and the manager records the
        // same name.
        assertEquals("CDM30", handler.got.get("OPEN").getResultData());
        assertEquals("CDM30", manager.xfs.logicName);
    }

    @Test
    public void executeAndGetInfoCompleteWithTheirOwnClass() {
        open();
        // The argument comes back in the EXECUTE completion as a Dispense with its fields intact,
        // so the cast below succeeds.
        assertEquals(0, dev.WFPExecute(302, dispense(50), 0).getResult());
        Dispense done = (Dispense) handler.got.get("EXECUTE").getResultData();
        assertEquals("EUR", done.currency);
        assertEquals(50, done.amount);

        // GetInfo takes the same round trip but completes under its own key; its return value is
        // not checked here.
        dev.WFPGetInfo(303, dispense(20), 0);
        assertEquals(20, ((Dispense) handler.got.get("GETINFO").getResultData()).amount);
    }

    @Test
    public void registeredEventsReachTheHandlerByName() {
        open();
        dev.WFPExecute(302, dispense(10), 0);
        // Before any registration, an execute completes without raising an EVENT.
        assertNull(handler.got.get("EVENT"));

        // After registering with 8, the same execute also raises an event that carries the
        // argument.
        dev.WFPRegister(8);
        assertEquals(0, handler.got.get("REGISTER").getResult());
        dev.WFPExecute(302, dispense(30), 0);
        assertEquals(30, ((Dispense) handler.got.get("EVENT").getResultData()).amount);

        dev.WFPDeregister(8);
        assertEquals(0, handler.got.get("DEREGISTER").getResult());
        // The stale event is removed first, so the final null check proves that deregistering
        // stopped new events.
        handler.got.remove("EVENT");
        dev.WFPExecute(302, dispense(40), 0);
        assertNull(handler.got.get("EVENT"));
    }

    @Test
    public void lockUnlockCancelAndClose() {
        // Cancelling before any open returns -39 as a plain int rather than as a WFSResult.
        assertEquals(-39, dev.WFPCancelAsyncRequest(1));
        open();
        assertEquals(0, dev.WFPLock().getResult());
        assertEquals(0, handler.got.get("LOCK").getResult());
        assertEquals(0, dev.WFPUnlock().getResult());
        assertEquals(0, handler.got.get("UNLOCK").getResult());
        // The id returned for the pending execute is the one the manager records as cancelled.
        int id = dev.WFPExecute(302, dispense(10), 0).getId();
        dev.WFPCancelAsyncRequest(id);
        assertEquals(id, manager.xfs.cancelled);
        assertEquals(0, dev.WFPClose().getResult());
        assertEquals(0, handler.got.get("CLOSE").getResult());
    }
}
