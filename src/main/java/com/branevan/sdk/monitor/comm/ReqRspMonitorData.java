/*
 * Typed view over the inherited valueMap: each getter and setter pair reads or writes one long
 * under a fixed string key, so the values are stored as boxed Longs.
 */
package com.branevan.sdk.monitor.comm;

import java.io.Serializable;

public class ReqRspMonitorData extends MonitorData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The stored Long is cast and unboxed, so if the map yields null for this key the read throws
	 * NullPointerException; ReqRspMonitorElement.getMonitorData sets all six keys before
	 * returning.
	 */
	public long getRequestCount(){
		return (Long)valueMap.get("requestCount");
	}

	public void setRequestCount(long requestCount){
		valueMap.put("requestCount",requestCount);
	}

	public long getResponseSucessCount(){
		return (Long)valueMap.get("responseSucessCount");
	}

	public void setResponseSucessCount(long responseSucessCount){
		valueMap.put("responseSucessCount", responseSucessCount);
	}

	public long getResponseFailCount(){
		return (Long)valueMap.get("responseFailCount");
	}

	public void setResponseFailCount(long responseFailCount){
		valueMap.put("responseFailCount", responseFailCount);
	}

	/**
	 * The average is whole-number division done by the caller, so the fractional part is already
	 * lost when it is stored here.
	 */
	public long getAvgResponseCost(){
		return (Long)valueMap.get("avgResponseCost");
	}

	public void setAvgResponseCost(long avgResponseCost){
		valueMap.put("avgResponseCost", avgResponseCost);
	}
	
	public long getMaxResponseCost(){
		return (Long)valueMap.get("maxResponseCost");
	}

	public void setMaxResponseCost(long maxResponseCost){
		valueMap.put("maxResponseCost", maxResponseCost);
	}
	
	public long getMinResponseCost(){
		return (Long)valueMap.get("minResponseCost");
	}

	public void setMinResponseCost(long minResponseCost){
		valueMap.put("minResponseCost", minResponseCost);
	}
}
