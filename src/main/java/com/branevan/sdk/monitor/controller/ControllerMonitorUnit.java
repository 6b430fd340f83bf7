/*
 * Holds the ControllerMonitorData for the current period and swaps in a fresh one on each clock
 * tick.
 */
package com.branevan.sdk.monitor.controller;

import java.util.concurrent.atomic.AtomicReference;

public class ControllerMonitorUnit {

	AtomicReference<ControllerMonitorData> currentData = new AtomicReference<ControllerMonitorData>();
	
	public ControllerMonitorUnit(){
		currentData.set(new ControllerMonitorData());
	}
	
	public ControllerMonitorData getCurrentControllerMonitorData(){
		return currentData.get();
	}
	
	/**
	 * Returns the data collected since the previous tick and starts an empty period; recording
	 * that reads the old object between the get and the set goes into the returned data.
	 */
	public ControllerMonitorData onClock(){
		ControllerMonitorData lastControllerMonitorData = currentData.get();
		currentData.set(new ControllerMonitorData());
		return lastControllerMonitorData;
	}
	
}
