/* Stand-in for the terminal's device manager (com.belrotec.manager.service): the fingerprint service. */
package spos.service;

import android.os.Bundle;
import android.os.RemoteException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import spos.aidl.IActionCallback;
import spos.aidl.IFingerManager;
import spos.common.driver.finger.FingerAttribute;

/**
 * Works on the finger presented: its template is the SHA-256 of the finger, its image the
 * finger's bytes.
 */
public class FingerPrintService extends IFingerManager.Stub {

    private final DeviceManager manager;

    FingerPrintService(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public int open() {
        return 0;
    }

    @Override
    public int enroll(Bundle attr, IActionCallback cb, int timeout) throws RemoteException {
        Bundle reply = new Bundle();
        if (manager.finger == null) {
            return DeviceManager.reply(cb, DeviceManager.NOTHING_PRESENTED, reply);
        }
        reply.putByteArray(FingerAttribute.ENROLL_TEMPLATE.name(), template(manager.finger));
        return DeviceManager.reply(cb, 0, reply);
    }

    @Override
    public int verify(byte[] template, IActionCallback cb, int timeout) throws RemoteException {
        Bundle reply = new Bundle();
        if (manager.finger == null) {
            return DeviceManager.reply(cb, DeviceManager.NOTHING_PRESENTED, reply);
        }
        reply.putBoolean(FingerAttribute.VERIFY_RESULT.name(), Arrays.equals(template, template(manager.finger)));
        return DeviceManager.reply(cb, 0, reply);
    }

    @Override
    public int grab(IActionCallback cb, int timeout) throws RemoteException {
        Bundle reply = new Bundle();
        if (manager.finger == null) {
            return DeviceManager.reply(cb, DeviceManager.NOTHING_PRESENTED, reply);
        }
        reply.putByteArray(FingerAttribute.GRAB_DATA.name(), manager.finger.getBytes());
        return DeviceManager.reply(cb, 0, reply);
    }

    @Override
    public int close() {
        return 0;
    }

    private static byte[] template(String finger) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(finger.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
