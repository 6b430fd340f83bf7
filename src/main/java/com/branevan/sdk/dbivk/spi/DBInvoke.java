/*
 * Bean for one pending invoke row: its id, an optional sync key, a group number and the name of
 * the handling method, each set and read through plain accessors.
 */
package com.branevan.sdk.dbivk.spi;

/**
 * One pending row of the invoke table; sync, when not null, serialises invokes sharing its value.
 */
public class DBInvoke {
	private String invokeId;
	private String sync;
	private int grp;
	private String method;

	public String getInvokeId() {
		return invokeId;
	}
	public void setInvokeId(String invokeId) {
		this.invokeId = invokeId;
	}
	public String getSync() {
		return sync;
	}
	public void setSync(String sync) {
		this.sync = sync;
	}
	public int getGrp() {
		return grp;
	}
	public void setGrp(int grp) {
		this.grp = grp;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
}
