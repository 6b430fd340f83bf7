/*
 * Collects data source events for one monitoring period, routing each event by data source name to
 * its own OneDataSourceMonitorElement, which is created on first use. getMonitorData turns the
 * collected elements into a DataSourceMonitorData snapshot.
 */
package com.branevan.sdk.monitor.datasoruce;

import com.branevan.sdk.monitor.comm.MonitorElement;
import com.branevan.sdk.platform.comm.PlatformContextInternal;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DataSourceMonitorElement implements MonitorElement<DataSourceMonitorData> {
	ConcurrentHashMap<String, OneDataSourceMonitorElement> oneDataSourceMonitorElements = new ConcurrentHashMap<String, OneDataSourceMonitorElement>();

	public void addCloseConnection(String dsName, long cost) {
		getOneDataSourceMonitorElement(dsName).addCloseConnectionCount(cost);
	}

	public void addCommit(String dsName) {
		getOneDataSourceMonitorElement(dsName).addCommitCount();
	}

	public void addRollback(String dsName) {
		getOneDataSourceMonitorElement(dsName).addRollbackCount();
	}

	public void addGetConnectionRequest(String dsName) {
		getOneDataSourceMonitorElement(dsName).getAquireConnectionMonitorElement().addRequest();
	}

	public void addGetConnectionResponseSucess(String dsName, long cost) {
		getOneDataSourceMonitorElement(dsName).getAquireConnectionMonitorElement().addSucessResponse(cost);
	}

	public void addGetConnectionResponseFail(String dsName, long cost) {
		getOneDataSourceMonitorElement(dsName).getAquireConnectionMonitorElement().addFailResponse(cost);
	}

	private OneDataSourceMonitorElement getOneDataSourceMonitorElement(String dsName) {
		OneDataSourceMonitorElement element = oneDataSourceMonitorElements.get(dsName);
		if (element == null) {
			// Double-checked creation under the map lock, so concurrent first events for one name
			// share a single element.
			synchronized (oneDataSourceMonitorElements) {
				element = oneDataSourceMonitorElements.get(dsName);
				if (element == null) {
					element = new OneDataSourceMonitorElement(dsName);
					oneDataSourceMonitorElements.put(dsName, element);
				}
			}
		}
		return element;
	}

	public DataSourceMonitorData getMonitorData() {

		List<String> beans = PlatformContextInternal.getDataSourceRegister().getAllSpringBeanName();
		// Elements are first created for every registered Spring data source bean, so data sources
		// with no events in this period still appear, with zero counts.
		for (String bean : beans) {
			getOneDataSourceMonitorElement(bean);
		}

		DataSourceMonitorData data = new DataSourceMonitorData();
		// Elements are never removed from the map, so get(key) for a key just read from keySet
		// never returns null.
		for (String key : oneDataSourceMonitorElements.keySet()) {
			data.getOneDataSourceMonitorData().put(key, oneDataSourceMonitorElements.get(key).getMonitorData());
		}

		return data;
	}
}
