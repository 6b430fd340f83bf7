/*
 * Holds the current repository statistics bucket and rotates it on each clock tick.
 */
package com.branevan.sdk.monitor.repository;

import java.util.concurrent.atomic.AtomicReference;

public class RepositoryMonitorUnit {

	AtomicReference<RepositoryMonitorData> currentData = new AtomicReference<RepositoryMonitorData>();

	public RepositoryMonitorUnit() {
		currentData.set(new RepositoryMonitorData());
	}

	public RepositoryMonitorData getCurrentRepositoryMonitorData() {
		return currentData.get();
	}

	/**
	 * Swaps in a fresh empty bucket and returns the one filled since the previous tick, so each
	 * result covers one interval.
	 */
	public RepositoryMonitorData onClock() {
		RepositoryMonitorData lastRepositoryMonitorData = this.currentData
				.get();
		currentData.set(new RepositoryMonitorData());
		return lastRepositoryMonitorData;
	}

}
