/* Stand-in for the terminal's device manager (com.belrotec.manager.service): the chip card reader. */
package spos.service;

import android.os.RemoteException;

import java.util.List;

import spos.aidl.IActionCallback;
import spos.aidl.IIccManager;

public class IccReadService extends IIccManager.Stub {

    private final DeviceManager manager;

    IccReadService(DeviceManager manager) {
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
    public int insertCard(IActionCallback cb, int timeout) throws RemoteException {
        return Card.read(manager.card("INTEGRATED_CHIP_CARD"), cb);
    }

    /** Reads whatever card is presented: chip, contactless or stripe. */
    @Override
    public int readCard(IActionCallback cb, int timeout) throws RemoteException {
        return Card.read(manager.card, cb);
    }

    @Override
    public int executeApdu(String apdu, IActionCallback cb) throws RemoteException {
        return Card.execute(manager.card("INTEGRATED_CHIP_CARD"), apdu, cb);
    }

    @Override
    public int executeApduWithTimeout(String apdu, IActionCallback cb, int timeout) throws RemoteException {
        return Card.execute(manager.card("INTEGRATED_CHIP_CARD"), apdu, cb);
    }

    @Override
    public int executeBatch(List<String> apdus, boolean exitOnFail, IActionCallback cb) throws RemoteException {
        return Card.execute(manager.card("INTEGRATED_CHIP_CARD"), apdus, exitOnFail, cb);
    }

    @Override
    public int executeBatchWithTimeout(List<String> apdus, boolean exitOnFail, IActionCallback cb, int timeout)
            throws RemoteException {
        return Card.execute(manager.card("INTEGRATED_CHIP_CARD"), apdus, exitOnFail, cb);
    }

    @Override
    public int finish() {
        return 0;
    }
}
