/*
 * Plain pair of public strings, readable directly or through getters; it has no setters.
 */
package com.belrotec.java.xfs.ext.vo;

/**
 * A value as it crosses the wire: its class name and its JSON.
 */
public class ArgWrap {

	public String name;
	public String json;

	public String getName() {
		return name;
	}

	public String getJson() {
		return json;
	}
}
