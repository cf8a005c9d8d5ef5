/*
 * Has setters and no getters, so a serializer must read the private fields directly to produce the
 * JSON; traceLevel is 0 when never set.
 */
package com.belrotec.java.xfs.ext.vo;

/**
 * What WFPOpen sends the manager, as JSON.
 */
public class OpenParam {

	private String appId;
	private String logicName;
	private int traceLevel;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setLogicName(String logicName) {
		this.logicName = logicName;
	}

	public void setTraceLevel(int traceLevel) {
		this.traceLevel = traceLevel;
	}
}
