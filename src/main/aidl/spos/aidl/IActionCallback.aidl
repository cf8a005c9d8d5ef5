package spos.aidl;

import android.os.Bundle;

/** The outcome of an asynchronous device call: 0 on success, and the data under attribute names. */
interface IActionCallback {
	void onResult(int code, in Bundle attr);
}
