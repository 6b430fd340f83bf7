/*
 * Holds one sample of JVM figures as filled by JVMMonitorUnit.onClock. Memory amounts are text in
 * kilobytes with a "k" suffix. CPU and compilation time cover only the span since the previous
 * sample, and there is one GC entry per collector. The class is plain getters and setters, and
 * nothing checks the values.
 */
package com.branevan.sdk.monitor.jvm;

import java.util.ArrayList;
import java.util.List;

public class JVMMonitorData {
	/**
	 * Heap bytes in use divided by 1024 with "k" appended, e.g. 2,097,152 bytes becomes "2048k";
	 * null until set.
	 */
	private String heapUsed; 
	private String heapUsedCommit; 
	private String noHeapUsed; 
	private String noHeapUsedCommit; 
	private int threadCount;
	/**
	 * A difference from the previous sample, not a running total; the OS bean reports process CPU
	 * time in nanoseconds.
	 */
	private long jvmCpuTime;
	private long jvmComplieTime;
	/**
	 * Starts as an empty list so onClock can add entries directly; setGcs replaces the list
	 * reference itself.
	 */
	private List<GC> gcs = new ArrayList<GC>();

	public String getHeapUsed() {
		return heapUsed;
	}
	public void setHeapUsed(String heapUsed) {
		this.heapUsed = heapUsed;
	}
	public String getHeapUsedCommit() {
		return heapUsedCommit;
	}
	public void setHeapUsedCommit(String heapUsedCommit) {
		this.heapUsedCommit = heapUsedCommit;
	}
	public String getNoHeapUsed() {
		return noHeapUsed;
	}
	public void setNoHeapUsed(String noHeapUsed) {
		this.noHeapUsed = noHeapUsed;
	}

	public String getNoHeapUsedCommit() {
		return noHeapUsedCommit;
	}
	public void setNoHeapUsedCommit(String noHeapUsedCommit) {
		this.noHeapUsedCommit = noHeapUsedCommit;
	}
	public int getThreadCount() {
		return threadCount;
	}
	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}
	public long getJvmCpuTime() {
		return jvmCpuTime;
	}
	public void setJvmCpuTime(long jvmCpuTime) {
		this.jvmCpuTime = jvmCpuTime;
	}
	public long getJvmComplieTime() {
		return jvmComplieTime;
	}
	public void setJvmComplieTime(long jvmComplieTime) {
		this.jvmComplieTime = jvmComplieTime;
	}
	public List<GC> getGcs() {
		return gcs;
	}
	public void setGcs(List<GC> gcs) {
		this.gcs = gcs;
	}
}
