/*
 * Snapshot of per-data-source statistics keyed by data source bean name;
 * DataSourceMonitorElement.getMonitorData creates a fresh instance and fills the map with one
 * OneDataSourceMonitorData per known name.
 */
package com.branevan.sdk.monitor.datasoruce;

import com.branevan.sdk.monitor.comm.MonitorData;

import java.util.HashMap;

public class DataSourceMonitorData extends MonitorData {
	private static final long serialVersionUID = 1L;
	private HashMap<String, OneDataSourceMonitorData> oneDataSourceMonitorData = new HashMap<String, OneDataSourceMonitorData>();

	public HashMap<String, OneDataSourceMonitorData> getOneDataSourceMonitorData() {
		return oneDataSourceMonitorData;
	}

	public void setOneDataSourceMonitorData(HashMap<String, OneDataSourceMonitorData> oneDataSourceMonitorData) {
		this.oneDataSourceMonitorData = oneDataSourceMonitorData;
	}
}
