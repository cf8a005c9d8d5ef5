/*
 * Mutable pair set through setters; both fields default to 0, so an unset instance reads as result
 * 0 with id 0.
 */
package com.belrotec.java.xfs.ext.vo;

/**
 * The immediate outcome of a WFP call: its result code and the id of the command it started.
 */
public class ResultData {

	private int result;
	private int id;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
