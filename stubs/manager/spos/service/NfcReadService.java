/* Stand-in for the terminal's device manager (com.belrotec.manager.service): the contactless reader. */
package spos.service;

import android.os.RemoteException;

import java.util.List;

import spos.aidl.IActionCallback;
import spos.aidl.INfcManager;

public class NfcReadService extends INfcManager.Stub {

    private final DeviceManager manager;

    NfcReadService(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public int open() {
        return 0;
    }

    @Override
    public int close() {
        return 0;
    }

    @Override
    public int tapCard(IActionCallback cb, int timeout) throws RemoteException {
        return Card.read(manager.card("NFC_CARD"), cb);
    }

    @Override
    public int executeApdu(String apdu, IActionCallback cb) throws RemoteException {
        return Card.execute(manager.card("NFC_CARD"), apdu, cb);
    }

    @Override
    public int executeApduWithTimeout(String apdu, IActionCallback cb, int timeout) throws RemoteException {
        return Card.execute(manager.card("NFC_CARD"), apdu, cb);
    }

    @Override
    public int executeBatch(List<String> apdus, boolean exitOnFail, IActionCallback cb) throws RemoteException {
        return Card.execute(manager.card("NFC_CARD"), apdus, exitOnFail, cb);
    }

    @Override
    public int executeBatchWithTimeout(List<String> apdus, boolean exitOnFail, IActionCallback cb, int timeout)
            throws RemoteException {
        return Card.execute(manager.card("NFC_CARD"), apdus, exitOnFail, cb);
    }

    @Override
    public int finish() {
        return 0;
    }
}
