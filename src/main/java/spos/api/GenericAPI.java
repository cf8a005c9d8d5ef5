/*
 * Base for service-bound API wrappers: holds the context and ServiceConnection that subclasses set
 * up, declares open and close, and gives finish, go and getStatus defaults returning 0.
 */
package spos.api;

import android.content.Context;
import android.content.ServiceConnection;

import spos.common.util.LogUtil;

public abstract class GenericAPI {
    
    // Define base package name
    public static final String BASE_PACKAGE = "com.belrotec.manager.service";
	
    protected Context context;
    
    protected ServiceConnection conn;

	public abstract int open();

	public abstract int close();

	public int finish() {
		return 0;
	}

	public int go() {
		return finish();
	}

	public int getStatus() {
		return 0;
	}
	
	protected void unbind() {
		// conn is cleared only after a successful unbind, so later calls do nothing, while a
		// failed unbind keeps it.
		if(context != null && conn != null) {
			try {
				context.unbindService(conn);
				conn = null;
			} catch(Exception ex) {
				// log and ignore unbind errors
				LogUtil.e("gAPI", "unbind service error : " + ex.getMessage(), ex);
			}
		}
	}
}
