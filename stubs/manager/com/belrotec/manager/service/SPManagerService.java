/* Stand-in for the terminal's device manager (com.belrotec.manager.service): its XFS service manager. */
package com.belrotec.manager.service;

import android.os.RemoteException;

import com.belrotec.aidl.IConnectPoint;
import com.belrotec.aidl.IXfsEventCallBack;
import com.belrotec.aidl.XResult;
import com.belrotec.java.xfs.common.WFSResult;
import com.belrotec.java.xfs.ext.enu.FUNCTION;
import com.belrotec.java.xfs.ext.vo.ArgWrap;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

/**
 * Opens sessions and answers each call with a command id, then notifies its completion: an
 * ArgWrap of a WFSResult whose resultData is the reply's own ArgWrap string. EXECUTE and GETINFO
 * reply with the argument they got; once events are registered, an EXECUTE also sends
 * WFS_EXECUTE_EVENT with that argument. A CANCEL is not completed; its request id is kept.
 */
public class SPManagerService extends IConnectPoint.Stub {

    private final Gson gson = new Gson();
    private IXfsEventCallBack callback;
    private int lastId;
    private int registered;
    /** The logical name of the session opened last. */
    public String logicName;
    /** The request id that was asked to be cancelled last. */
    public int cancelled;

    @Override
    public XResult connect(String json, int timeout, IXfsEventCallBack cb) throws RemoteException {
        logicName = JsonParser.parseString(json).getAsJsonObject().get("logicName").getAsString();
        callback = cb;
        int appId = ++lastId;
        complete(FUNCTION.OPEN, 0, "WFS_OPEN_COMPLETE", appId, wrap(logicName));
        return new XResult(appId, 0, appId);
    }

    @Override
    public XResult callService(int func, int cmd, String jsonArg, int timeout, int appId) throws RemoteException {
        int commandId = ++lastId;
        FUNCTION function = FUNCTION.CANCEL;
        for (FUNCTION each : FUNCTION.values()) {
            if (each.getValue() == func) {
                function = each;
            }
        }
        if (function == FUNCTION.REGISTER) {
            registered |= intArg(jsonArg);
        } else if (function == FUNCTION.DEREGISTER) {
            registered &= ~intArg(jsonArg);
        } else if (function == FUNCTION.CANCEL) {
            cancelled = intArg(jsonArg);
        }
        if (function != FUNCTION.CANCEL) {
            boolean echo = function == FUNCTION.EXECUTE || function == FUNCTION.GETINFO;
            complete(function, cmd, "WFS_" + function + "_COMPLETE", commandId, echo ? jsonArg : null);
        }
        if (function == FUNCTION.EXECUTE && registered != 0) {
            complete(FUNCTION.EVENT, cmd, "WFS_EXECUTE_EVENT", commandId, jsonArg);
        }
        return new XResult(appId, 0, commandId);
    }

    private int intArg(String jsonArg) {
        return gson.fromJson(gson.fromJson(jsonArg, ArgWrap.class).getJson(), Integer.class);
    }

    private String wrap(Object value) {
        ArgWrap wrap = new ArgWrap();
        wrap.name = value.getClass().getName();
        wrap.json = gson.toJson(value);
        return gson.toJson(wrap);
    }

    private void complete(FUNCTION func, int cmd, String name, int requestId, String data) throws RemoteException {
        WFSResult result = new WFSResult();
        result.setResultData(data);
        callback.notify(func.getValue(), cmd, name, 0, requestId, wrap(result));
    }
}
