package spos.aidl;

import android.os.Bundle;
import spos.aidl.IActionCallback;

interface IEmvManager {
	int open();
	int configTx(in Bundle attr);
	int initTx(inout Bundle attr);
	int doTx(inout Bundle attr);
	int completeTx(inout Bundle attr);
	String getAidList(int timeout);
	String readEmvTagValue(String name);
	int endTx();
	int close();
}
