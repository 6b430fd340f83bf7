/*
 * Holds the data source counters of the current monitoring period; on each onClock it swaps in an
 * empty DataSourceMonitorElement and returns a snapshot of the previous one.
 */
package com.branevan.sdk.monitor.datasoruce;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

public class DataSourceMonitorUnit implements Serializable {
	private static final long serialVersionUID = 1L;

	private long lastFailCheckOutCount = 0; // 上一阶段的connection failed checkout

	private AtomicReference<DataSourceMonitorElement> currentData = new AtomicReference<DataSourceMonitorElement>();

	public DataSourceMonitorUnit() {
		currentData.set(new DataSourceMonitorElement());
	}

	public DataSourceMonitorElement getCurrentDataSourceMonitorElement() {
		return currentData.get();
	}

	public DataSourceMonitorData onClock() {

		DataSourceMonitorElement lastDataSourceMonitorElement = currentData.get();
		// Swapping before the snapshot lets new events go to the fresh element while the old one
		// is read.
		currentData.set(new DataSourceMonitorElement());

		return lastDataSourceMonitorElement.getMonitorData();

	}
}
