/* Stand-in for the terminal's device manager (com.belrotec.manager.service): the thermal printer. */
package spos.service;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import spos.aidl.IActionCallback;
import spos.aidl.IPrinterManager;

/**
 * Queues the rows that printBitmap sends (48 bytes a row) and the bytes of printBytes, in order;
 * startPrinting puts the queue on paper.
 */
public class ThermalPrintService extends IPrinterManager.Stub {

    private final List<byte[]> queue = new ArrayList<>();
    private List<byte[]> lastJob = new ArrayList<>();
    /** Everything printed, in order. */
    public final List<byte[]> paper = new ArrayList<>();
    public int density;
    public int fed;

    @Override
    public int open() {
        return 0;
    }

    @Override
    public int setDensity(int level) {
        density = level;
        return 0;
    }

    /** The head warms by a degree for every 100 bytes printed, from 25 degrees. */
    @Override
    public int getTemperature() {
        int printed = 0;
        for (byte[] data : paper) {
            printed += data.length;
        }
        return 25 + printed / 100;
    }

    @Override
    public int printBytes(byte[] raw) {
        queue.add(raw);
        return 0;
    }

    @Override
    public int printBitmap(byte[] data, Bundle attr) {
        queue.add(data);
        return 0;
    }

    @Override
    public int startPrinting(IActionCallback cb, int timeout) throws RemoteException {
        if (queue.isEmpty()) {
            return DeviceManager.reply(cb, DeviceManager.NOTHING_PRESENTED, new Bundle());
        }
        lastJob = new ArrayList<>(queue);
        paper.addAll(queue);
        queue.clear();
        return DeviceManager.reply(cb, 0, new Bundle());
    }

    @Override
    public int cancelPrinting() {
        queue.clear();
        return 0;
    }

    @Override
    public int reprinting() {
        queue.addAll(lastJob);
        return 0;
    }

    @Override
    public int feedPaper(int feed) {
        fed += feed;
        return 0;
    }

    @Override
    public int close() {
        return 0;
    }
}
