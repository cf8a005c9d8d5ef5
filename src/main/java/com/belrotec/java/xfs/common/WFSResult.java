/*
 * Mutable holder filled through setters; resultData is an untyped Object, so handlers must cast it
 * to whatever the service sent.
 */
package com.belrotec.java.xfs.common;

/**
 * A completion: its result code and the data the service answered.
 */
public class WFSResult {

	private int result;
	private Object resultData;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public Object getResultData() {
		return resultData;
	}

	public void setResultData(Object resultData) {
		this.resultData = resultData;
	}
}
