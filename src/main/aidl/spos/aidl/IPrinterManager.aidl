package spos.aidl;

import android.os.Bundle;
import spos.aidl.IActionCallback;

interface IPrinterManager {
	int open();
	int setDensity(int level);
	int getTemperature();
	int printBytes(in byte[] raw);
	int printBitmap(in byte[] data, in Bundle attr);
	int startPrinting(IActionCallback cb, int timeout);
	int cancelPrinting();
	int reprinting();
	int feedPaper(int feed);
	int close();
}
