/* Stand-in for the terminal's device manager (com.belrotec.manager.service): app installation. */
package spos.service;

import android.os.Bundle;
import android.os.RemoteException;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import spos.aidl.IActionCallback;
import spos.aidl.ISystemManager;

/**
 * Keeps the installed packages. A package file installs under its name less ".apk".
 */
public class SystemService extends ISystemManager.Stub {

    public final Set<String> installed = new HashSet<>();

    @Override
    public int open() {
        return 0;
    }

    @Override
    public int install(String path, IActionCallback cb) throws RemoteException {
        File file = new File(path);
        if (!file.isFile()) {
            return reply(cb, 1, "No package at " + path);
        }
        String name = file.getName().replaceFirst("\\.apk$", "");
        installed.add(name);
        return reply(cb, 0, "Installed " + name);
    }

    @Override
    public int uninstall(String packageName, IActionCallback cb) throws RemoteException {
        if (!installed.remove(packageName)) {
            return reply(cb, 1, "Not installed: " + packageName);
        }
        return reply(cb, 0, "Uninstalled " + packageName);
    }

    @Override
    public int close() {
        return 0;
    }

    private static int reply(IActionCallback cb, int code, String message) throws RemoteException {
        Bundle attr = new Bundle();
        attr.putString("message", message);
        return DeviceManager.reply(cb, code, attr);
    }
}
