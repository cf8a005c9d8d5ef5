/* Stand-in for the terminal's device manager (com.belrotec.manager.service): the PIN pad. */
package spos.service;

import android.os.Bundle;
import android.os.RemoteException;

import spos.aidl.IActionCallback;
import spos.aidl.IPinpadManager;
import spos.common.driver.pinpad.PinpadAttribute;

/**
 * Gives the PIN typed on the pad: offline as typed, online as an ISO 9564 format 0 PIN block (the
 * PIN field XOR the account's 12 rightmost digits before the check digit), here left unenciphered.
 */
public class PinPadService extends IPinpadManager.Stub {

    private final DeviceManager manager;

    PinPadService(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public int open() {
        return 0;
    }

    @Override
    public String getOfflinePin() {
        return manager.pin == null ? "" : manager.pin;
    }

    @Override
    public int readOfflinePin(IActionCallback cb) throws RemoteException {
        return reply(cb, manager.pin);
    }

    @Override
    public String getOnlinePin(String index, String account) {
        return manager.pin == null ? "" : pinBlock(manager.pin, account);
    }

    @Override
    public int readOnlinePin(String index, String account, IActionCallback cb) throws RemoteException {
        return reply(cb, manager.pin == null ? null : pinBlock(manager.pin, account));
    }

    @Override
    public int close() {
        return 0;
    }

    private static int reply(IActionCallback cb, String pin) throws RemoteException {
        Bundle attr = new Bundle();
        attr.putString(PinpadAttribute.PIN.name(), pin);
        return DeviceManager.reply(cb, pin == null ? DeviceManager.NOTHING_PRESENTED : 0, attr);
    }

    private static String pinBlock(String pin, String account) {
        String pinField = String.format("0%X%s", pin.length(), pin) + "FFFFFFFFFFFFFFFF";
        String panField = "0000" + account.substring(account.length() - 13, account.length() - 1);
        StringBuilder block = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            block.append(Integer.toHexString(Character.digit(pinField.charAt(i), 16)
                    ^ Character.digit(panField.charAt(i), 16)).toUpperCase());
        }
        return block.toString();
    }
}
