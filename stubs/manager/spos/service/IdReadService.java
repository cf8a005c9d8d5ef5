/* Stand-in for the terminal's device manager (com.belrotec.manager.service): the identity card reader. */
package spos.service;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

import spos.common.driver.id.IdInfo;

import spos.aidl.IActionCallback;
import spos.aidl.IIdManager;

public class IdReadService extends IIdManager.Stub {

    private final DeviceManager manager;

    IdReadService(DeviceManager manager) {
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

    /** Reports the fields of the identity card presented. */
    @Override
    public int readId(IActionCallback cb, int timeout) throws RemoteException {
        IdInfo id = manager.card == null ? null : manager.card.id;
        if (id == null) {
            return DeviceManager.reply(cb, DeviceManager.NOTHING_PRESENTED, new Bundle());
        }
        Bundle attr = new Bundle();
        attr.putString("name", id.getName());
        attr.putString("gender", id.getGender());
        attr.putString("nation", id.getNation());
        attr.putString("birthday", id.getBirthday());
        attr.putString("address", id.getAddress());
        attr.putString("number", id.getNumber());
        return DeviceManager.reply(cb, 0, attr);
    }

    @Override
    public int executeApdu(String apdu, IActionCallback cb) throws RemoteException {
        return Card.execute(manager.card, apdu, cb);
    }

    @Override
    public int executeApduWithTimeout(String apdu, IActionCallback cb, int timeout) throws RemoteException {
        return Card.execute(manager.card, apdu, cb);
    }

    @Override
    public int executeBatch(List<String> apdus, boolean exitOnFail, IActionCallback cb) throws RemoteException {
        return Card.execute(manager.card, apdus, exitOnFail, cb);
    }

    @Override
    public int executeBatchWithTimeout(List<String> apdus, boolean exitOnFail, IActionCallback cb, int timeout)
            throws RemoteException {
        return Card.execute(manager.card, apdus, exitOnFail, cb);
    }

    @Override
    public int finish() {
        return 0;
    }
}
