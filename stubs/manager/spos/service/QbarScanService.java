/* Stand-in for the terminal's device manager (com.belrotec.manager.service): the bar and QR code scanner. */
package spos.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import spos.aidl.IActionCallback;
import spos.aidl.IQbarManager;
import spos.common.driver.qbar.RenderAttribute;
import spos.common.driver.qbar.ScanAttribute;

/**
 * Renders codes with ZXing, one byte a pixel (0 black, 0xff white), in the type RENDER_TYPE names
 * (a ZXing BarcodeFormat), else Code 128 for a bar code and QR for the others; scans the code
 * presented in front of it.
 */
public class QbarScanService extends IQbarManager.Stub {

    private final DeviceManager manager;

    QbarScanService(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public int open() {
        return 0;
    }

    @Override
    public int createBar(Bundle attr, IActionCallback cb) throws RemoteException {
        return render(attr, BarcodeFormat.CODE_128, cb);
    }

    @Override
    public int createQr(Bundle attr, IActionCallback cb) throws RemoteException {
        return render(attr, BarcodeFormat.QR_CODE, cb);
    }

    @Override
    public int createQbar(Bundle attr, IActionCallback cb) throws RemoteException {
        return render(attr, BarcodeFormat.QR_CODE, cb);
    }

    @Override
    public int scanBar(IActionCallback cb, int timeout) throws RemoteException {
        return scan(cb);
    }

    @Override
    public int scanQr(IActionCallback cb, int timeout) throws RemoteException {
        return scan(cb);
    }

    @Override
    public int scanQbar(IActionCallback cb, int timeout) throws RemoteException {
        return scan(cb);
    }

    @Override
    public int close() {
        return 0;
    }

    private int render(Bundle attr, BarcodeFormat format, IActionCallback cb) throws RemoteException {
        String type = attr.getString(RenderAttribute.RENDER_TYPE.name());
        Bundle reply = new Bundle();
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(attr.getString(RenderAttribute.RENDER_MESSAGE.name()),
                    type == null ? format : BarcodeFormat.valueOf(type),
                    attr.getInt(RenderAttribute.RENDER_WIDTH.name()), attr.getInt(RenderAttribute.RENDER_HEIGHT.name()));
        } catch (WriterException | IllegalArgumentException e) {
            return DeviceManager.reply(cb, DeviceManager.NOTHING_PRESENTED, reply);
        }
        byte[] image = new byte[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        reply.putByteArray(RenderAttribute.RENDER_RESULT.name(), image);
        reply.putInt(RenderAttribute.RENDER_WIDTH.name(), matrix.getWidth());
        reply.putInt(RenderAttribute.RENDER_HEIGHT.name(), matrix.getHeight());
        return DeviceManager.reply(cb, 0, reply);
    }

    private int scan(IActionCallback cb) throws RemoteException {
        Bundle reply = new Bundle();
        if (manager.code == null) {
            return DeviceManager.reply(cb, DeviceManager.NOTHING_PRESENTED, reply);
        }
        reply.putByteArray(ScanAttribute.SCAN_RESULT.name(), manager.code.getBytes());
        return DeviceManager.reply(cb, 0, reply);
    }
}
