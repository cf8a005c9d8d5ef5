/* Stand-in for the terminal's device manager (com.belrotec.manager.service): the magnetic stripe reader. */
package spos.service;

import android.os.RemoteException;

import spos.aidl.IActionCallback;
import spos.aidl.IMsrManager;

public class MsrReadService extends IMsrManager.Stub {

    private final DeviceManager manager;

    MsrReadService(DeviceManager manager) {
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

    /** Reports the tracks of the card swiped; a card without tracks gives nothing to read. */
    @Override
    public int swipeCard(IActionCallback cb, int timeout) throws RemoteException {
        Card card = manager.card;
        return Card.read(card != null && card.track2 != null ? card : null, cb);
    }

    @Override
    public int finish() {
        return 0;
    }
}
