/*
 * Serializable base whose only state is a HashMap; getValueMap hands out the live map, so whatever
 * callers put there goes straight into the snapshot.
 */
package com.branevan.sdk.monitor.comm;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the monitor snapshots: a property bag that subclasses fill through valueMap.
 */
public class MonitorData implements Serializable {

	private static final long serialVersionUID = 1L;

	protected Map<String, Object> valueMap = new HashMap<String, Object>();

	public Map<String, Object> getValueMap() {
		return valueMap;
	}
}
