/*
 * Immutable Parcelable of three ints that crosses a Binder boundary: writeToParcel writes them,
 * and CREATOR rebuilds an instance from a Parcel.
 */
package com.belrotec.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The manager's immediate reply to a call: the session's appId, the result code and the id it
 * gave the command.
 */
public class XResult implements Parcelable {

	private final int appId;
	private final int result;
	private final int commandId;

	public XResult(int appId, int result, int commandId) {
		this.appId = appId;
		this.result = result;
		this.commandId = commandId;
	}

	public int getAppId() {
		return appId;
	}

	public int getResult() {
		return result;
	}

	public int getCommandId() {
		return commandId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(appId);
		dest.writeInt(result);
		dest.writeInt(commandId);
	}

	public static final Creator<XResult> CREATOR = new Creator<XResult>() {
		@Override
		public XResult createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three reads land in appId, result and
			// commandId, matching the write order; reordering either side silently swaps values.
			return new XResult(in.readInt(), in.readInt(), in.readInt());
		}

		@Override
		public XResult[] newArray(int size) {
			return new XResult[size];
		}
	};
}
