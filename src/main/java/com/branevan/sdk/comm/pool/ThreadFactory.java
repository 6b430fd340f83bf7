/*
 * Creates daemon threads named from a fixed prefix plus a running counter, so each pool's threads
 * can be told apart.
 */
package com.branevan.sdk.comm.pool;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named prefix-1, prefix-2, ...
 */
public class ThreadFactory implements java.util.concurrent.ThreadFactory {

	private final String namePrefix;
	private final AtomicInteger count = new AtomicInteger();

	public ThreadFactory(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, namePrefix + "-" + count.incrementAndGet());
		// Daemon threads do not hold the JVM open, so a task still running at shutdown is cut off.
		t.setDaemon(true);
		return t;
	}
}
