package spos.aidl;

import android.os.Bundle;
import spos.aidl.IActionCallback;

interface ISystemManager {
	int open();
	int install(String path, IActionCallback cb);
	int uninstall(String packageName, IActionCallback cb);
	int close();
}
