/*
 * Captures every thread's stack once, in the constructor, as text together with the capture time
 * and the thread count; the getters return those fixed values, so a fresh dump needs a new
 * instance.
 */
package com.branevan.sdk.monitor.jvm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Stack dump of every live thread, taken when the object is built.
 */
public class JvmStack {
	private String dumpTime;
	private int threadCount;
	private String stack;

	public JvmStack() {
		Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
		StringBuilder buf = new StringBuilder();
		for (Map.Entry<Thread, StackTraceElement[]> e : all.entrySet()) {
			Thread t = e.getKey();
			buf.append("\"").append(t.getName()).append("\" Id=").append(t.getId()).append(" ").append(t.getState()).append("\r\n");
			for (StackTraceElement s : e.getValue()) {
				buf.append("\tat ").append(s).append("\r\n");
			}
			buf.append("\r\n");
		}
		// Stamped after the dump is built, in the JVM's default time zone, since the pattern
		// carries no zone.
		dumpTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		threadCount = all.size();
		stack = buf.toString();
	}

	public String getDumpTime() {
		return dumpTime;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public String getStack() {
		return stack;
	}
}
