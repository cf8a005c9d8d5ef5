/* Stand-in for the fingerprint sensor's PTAPI library (native code and a device, served by no registry). */
package com.upek.android.ptapi;

import com.upek.android.ptapi.callback.PtGuiStateCallback;
import com.upek.android.ptapi.resultarg.PtBirArg;
import com.upek.android.ptapi.struct.PtBir;
import com.upek.android.ptapi.struct.PtFingerListItem;
import com.upek.android.ptapi.struct.PtInfo;
import com.upek.android.ptapi.struct.PtInputBir;
import com.upek.android.ptapi.struct.PtSessionCfgV5;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * The sensor: a finger that the example or test puts on it, and the slots it stores in memory
 * (template and finger data). A finger's template is its name's bytes; a template matches a finger
 * when they agree but for trailing zero padding. A converted template is its type's byte followed
 * by that template (type -1, the sensor's own, has no such byte); verify takes type 1.
 */
public class PtSensor implements PtConnectionAdvancedI {

    public static final int NO_FINGER = -1069;
    public static final int CANCELLED = -1111;
    public static final int WRONG_TYPE = -1036;
    public static final int NO_DEVICE = -1005;
    public static final int NVM_MISSING = -1118;

    /** Whether the sensor is plugged in; a test unplugs it. */
    public static volatile boolean attached = true;
    /**
     * Set by a test: the sensor's own NVM is gone, so info() answers only a session opened with
     * an nvmprefix folder that exists.
     */
    public static volatile boolean nvmMissing;

    private static volatile String finger;
    private static final TreeMap<Integer, PtBir> templates = new TreeMap<>();
    private static final Map<Integer, byte[]> fingerData = new TreeMap<>();
    private static PtSessionCfgV5 sessionCfg = new PtSessionCfgV5();

    private PtGuiStateCallback guiCallback;
    private byte[] lastCapture;
    /** The folder named by the DSN's nvmprefix, or null. */
    String nvmPrefix;

    /** Puts a finger on the sensor; null lifts it. */
    public static void putFinger(String name) {
        finger = name;
    }

    private byte[] capture() throws PtException {
        gui(PtGuiStateCallback.GUI_STATE_MESSAGE, PtGuiStateCallback.GUI_MSG_PUT_FINGER, 0);
        String name = finger;
        if (name == null) {
            throw new PtException(NO_FINGER);
        }
        gui(PtGuiStateCallback.GUI_STATE_PROGRESS, 0, 100);
        gui(PtGuiStateCallback.GUI_STATE_MESSAGE, PtGuiStateCallback.GUI_MSG_LIFT_FINGER, 100);
        return lastCapture = name.getBytes();
    }

    private void gui(int state, int message, int progress) throws PtException {
        if (guiCallback != null && guiCallback.guiStateCallbackInvoke(state, message, (byte) progress, null, null) == 0) {
            throw new PtException(CANCELLED);
        }
    }

    private static boolean matches(byte[] template, byte[] capture) {
        int length = template.length;
        while (length > 0 && template[length - 1] == 0) {
            length--;
        }
        return Arrays.equals(Arrays.copyOf(template, length), capture);
    }

    private static byte[] typed(int type, byte[] template) {
        byte[] typed = new byte[template.length + 1];
        typed[0] = (byte) type;
        System.arraycopy(template, 0, typed, 1, template.length);
        return typed;
    }

    @Override
    public void cancel(int flags) {
    }

    @Override
    public Object getSessionCfgEx(short version) {
        return sessionCfg;
    }

    @Override
    public void setSessionCfgEx(short version, Object cfg) {
        sessionCfg = (PtSessionCfgV5) cfg;
    }

    @Override
    public void setGUICallbacks(Object idleCallback, PtGuiStateCallback guiCallback) {
        this.guiCallback = guiCallback;
    }

    @Override
    public void enroll(byte purpose, PtInputBir storedTemplate, PtBirArg newTemplate, Object slot, Object payload,
            int timeout, Object audit, Object auditData, Object signature) throws PtException {
        newTemplate.value = new PtBir();
        newTemplate.value.data = capture();
    }

    @Override
    public byte[] convertTemplateEx(int srcType, int srcEnvelope, byte[] data, int dstType, int dstEnvelope,
            Object params, int flags) throws PtException {
        if (srcType == -1) {
            return typed(dstType, data);
        }
        if (data.length == 0 || data[0] != (byte) srcType) {
            throw new PtException(WRONG_TYPE);
        }
        return typed(dstType, Arrays.copyOfRange(data, 1, data.length));
    }

    @Override
    public PtFingerListItem[] listAllFingers() {
        PtFingerListItem[] list = new PtFingerListItem[templates.size()];
        int i = 0;
        for (Integer slot : templates.keySet()) {
            list[i] = new PtFingerListItem();
            list[i].slotNr = slot;
            list[i++].fingerData = fingerData.get(slot);
        }
        return list;
    }

    @Override
    public void deleteFinger(int slot) {
        templates.remove(slot);
        fingerData.remove(slot);
    }

    @Override
    public void deleteAllFingers() {
        templates.clear();
        fingerData.clear();
    }

    @Override
    public boolean verifyMatch(Object maxFar, Object maxFrr, Object fastVerify, Object capturedTemplate,
            PtInputBir storedTemplate, Object adapted, Object adaptedResult, Object payload, Object signature) {
        PtBir stored = templates.get(storedTemplate.slotNr);
        return stored != null && lastCapture != null && matches(stored.data, lastCapture);
    }

    @Override
    public int storeFinger(PtInputBir template) {
        int slot = templates.isEmpty() ? 0 : templates.lastKey() + 1;
        templates.put(slot, template.bir);
        return slot;
    }

    @Override
    public void setFingerData(int slot, byte[] data) {
        fingerData.put(slot, data);
    }

    @Override
    public PtBir loadFinger(int slot, boolean withPayload) {
        return templates.get(slot);
    }

    @Override
    public boolean verify(Object maxFar, Object maxFrr, Object fastVerify, PtInputBir storedTemplate, Object audit,
            Object auditData, Object adapted, Object adaptedResult, int timeout, boolean waitForFinger, Object payload,
            Object signature, Object extra) throws PtException {
        return matches(storedTemplate.bir.data, typed(1, capture()));
    }

    @Override
    public int verifyAll(Object maxFar, Object maxFrr, Object fastVerify, Object audit, Object auditData, Object adapted,
            Object adaptedResult, int timeout, boolean waitForFinger, Object payload, Object signature, Object extra)
            throws PtException {
        byte[] capture = capture();
        for (Map.Entry<Integer, PtBir> slot : templates.entrySet()) {
            if (matches(slot.getValue().data, capture)) {
                return slot.getKey();
            }
        }
        return -1;
    }

    @Override
    public byte[] grab(byte imageType, int timeout) throws PtException {
        return typed(imageType, capture());
    }

    @Override
    public void close() {
    }

    @Override
    public PtInfo info() throws PtException {
        if (nvmMissing && (nvmPrefix == null || !new File(nvmPrefix).isDirectory())) {
            throw new PtException(NVM_MISSING);
        }
        return new PtInfo();
    }

    @Override
    public void formatInternalNVM(int flags, Object params, Object callback) {
        deleteAllFingers();
    }

    @Override
    public void calibrate(int type) {
    }
}
