/*
 * Wire numbers are explicit constructor values rather than ordinals, so reordering the constants
 * does not change them.
 */
package com.belrotec.java.xfs.ext.enu;

/**
 * The XFS functions, each with the number that crosses the wire.
 */
public enum FUNCTION {
	OPEN(1), CLOSE(2), LOCK(3), UNLOCK(4), REGISTER(5), DEREGISTER(6), GETINFO(7), EXECUTE(8),
	CANCEL(9), EVENT(10);

	private final int value;

	FUNCTION(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
