/* Stand-in for the terminal's device manager (com.belrotec.manager.service): the PSAM slots. */
package spos.service;

import android.os.RemoteException;

import java.util.List;

import spos.aidl.IActionCallback;
import spos.aidl.IPsamManager;

public class PsamReadService extends IPsamManager.Stub {

    private final DeviceManager manager;

    PsamReadService(DeviceManager manager) {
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
    public int readPsam(byte slot, IActionCallback cb, int timeout) throws RemoteException {
        return Card.read(manager.psams.get(slot), cb);
    }

    @Override
    public int executeApdu(byte slot, String apdu, IActionCallback cb) throws RemoteException {
        return Card.execute(manager.psams.get(slot), apdu, cb);
    }

    @Override
    public int executeApduWithTimeout(byte slot, String apdu, IActionCallback cb, int timeout) throws RemoteException {
        return Card.execute(manager.psams.get(slot), apdu, cb);
    }

    @Override
    public int executeBatch(byte slot, List<String> apdus, boolean exitOnFail, IActionCallback cb)
            throws RemoteException {
        return Card.execute(manager.psams.get(slot), apdus, exitOnFail, cb);
    }

    @Override
    public int executeBatchWithTimeout(byte slot, List<String> apdus, boolean exitOnFail, IActionCallback cb,
            int timeout) throws RemoteException {
        return Card.execute(manager.psams.get(slot), apdus, exitOnFail, cb);
    }

    @Override
    public int finish(byte slot) {
        return 0;
    }
}
