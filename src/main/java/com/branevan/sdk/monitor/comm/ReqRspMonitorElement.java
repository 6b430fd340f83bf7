/*
 * Thread-safe accumulator for request and response statistics: callers report each request and
 * then each outcome with its cost, and getMonitorData turns the running totals into a
 * ReqRspMonitorData snapshot.
 */
package com.branevan.sdk.monitor.comm;

import java.util.concurrent.atomic.AtomicLong;

public class ReqRspMonitorElement implements MonitorElement<ReqRspMonitorData>{

	protected AtomicLong totalReqCount = new AtomicLong(0);
	protected AtomicLong totalSucessRspCount = new AtomicLong(0);
	protected AtomicLong totalFailRspCount = new AtomicLong(0);
	/**
	 * Sums the costs of both successful and failed responses; it is the numerator of the average.
	 */
	protected AtomicLong totalRspCost = new AtomicLong(0);
	protected long maxCost = 0;
	protected long minCost = 0;
	/**
	 * Until the first response arrives, max and min stay 0; the first response then sets both to
	 * its cost.
	 */
	protected boolean inited = false;
	
	public void addRequest(){
		totalReqCount.incrementAndGet();
	}

	public void addSucessResponse(long cost){
		totalSucessRspCount.incrementAndGet();
		totalRspCost.addAndGet(cost);
		// The lock keeps the inited check and the max and min updates together, because two plain
		// longs cannot be updated atomically like the counters.
		synchronized (this) {
			if(inited){
				if(maxCost < cost){
					maxCost = cost;
				}else if (minCost > cost) {
					minCost = cost;
				}
			}else {
				inited = true;
				maxCost = cost;
				minCost = cost;
			}
		}
	}
	
	public void addFailResponse(long cost){
		totalFailRspCount.incrementAndGet();
		totalRspCost.addAndGet(cost);
		synchronized (this) {
			if(inited){
				if(maxCost < cost){
					maxCost = cost;
				}else if (minCost > cost) {
					minCost = cost;
				}
			}else {
				inited = true;
				maxCost = cost;
				minCost = cost;
			}
		}
	}
	
	
	public ReqRspMonitorData getMonitorData() {
		ReqRspMonitorData data = new ReqRspMonitorData();
		data.setRequestCount(totalReqCount.get());
		long totalSucessRspCountV = totalSucessRspCount.get();
		data.setResponseSucessCount(totalSucessRspCountV);
		long totalFailRspCountV = totalFailRspCount.get();
		data.setResponseFailCount(totalFailRspCountV);
		
		// With no responses yet, the average is set to 0 instead of dividing by zero.
		if(totalSucessRspCountV + totalFailRspCountV == 0){
			data.setAvgResponseCost(0);
		}else{
			// Averaged over responses, not requests: a total cost of 300 over 2 successes and 1
			// failure gives 300 / 3 = 100.
			data.setAvgResponseCost(totalRspCost.get()/(totalSucessRspCountV + totalFailRspCountV));
		}
		
		// Reading under the same lock means max and min come from the same update.
		synchronized (this) {
			data.setMaxResponseCost(maxCost);
			data.setMinResponseCost(minCost);
		}
		return data;
	}

}
