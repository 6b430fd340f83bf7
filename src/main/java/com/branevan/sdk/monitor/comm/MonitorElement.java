/*
 * Contract for an object that builds a snapshot of its monitoring data on request.
 */
package com.branevan.sdk.monitor.comm;

public interface MonitorElement<T>{
	public <T> T getMonitorData() ;
}
