/*
 * Mutable holder pairing a collector name with a count and a time; the setters store whatever they
 * are given, with no check for negative values.
 */
package com.branevan.sdk.monitor.jvm;

/**
 * One collector's count and time, as changes since the previous tick.
 */
public class GC {
	private String gcName;
	private long gcCount;
	private long gcTime;

	public String getGcName() {
		return gcName;
	}
	public void setGcName(String gcName) {
		this.gcName = gcName;
	}
	public long getGcCount() {
		return gcCount;
	}
	public void setGcCount(long gcCount) {
		this.gcCount = gcCount;
	}
	public long getGcTime() {
		return gcTime;
	}
	public void setGcTime(long gcTime) {
		this.gcTime = gcTime;
	}
}
