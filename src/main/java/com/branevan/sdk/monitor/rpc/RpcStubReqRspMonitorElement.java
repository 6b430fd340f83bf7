/*
 * Tracks stub-side calls to one target ip, target appId, service and method, adding four error
 * counters to the request and response counts kept by the superclass. RpcMonitorData creates one
 * element per key and sets its identifying strings once. For each failed call it then calls
 * addFailResponse together with at most one of the add...Error methods. getMonitorData builds an
 * RpcStubReqRspMonitorData from the superclass's value map, the identifying strings and the
 * current error counts.
 */
package com.branevan.sdk.monitor.rpc;

import com.branevan.sdk.monitor.comm.ReqRspMonitorData;
import com.branevan.sdk.monitor.comm.ReqRspMonitorElement;

import java.util.concurrent.atomic.AtomicLong;

public class RpcStubReqRspMonitorElement extends ReqRspMonitorElement {
	protected String targetAppId;
	protected String targetIp;
	protected String serviceId;
	protected String methodId;
	/**
	 * AtomicLong lets concurrent recorders increment without locks; nothing here resets the
	 * counts, so each interval starts from zero only because RpcMonitorUnit swaps in a new
	 * RpcMonitorData with new elements.
	 */
	protected AtomicLong serverErrorCount = new AtomicLong(0);
	protected AtomicLong timeoutError = new AtomicLong(0);
	protected AtomicLong otherNetError = new AtomicLong(0);
	protected AtomicLong noActiveEndPointError = new AtomicLong(0);

	public void addServerError() {
		serverErrorCount.incrementAndGet();
	}

	public void addTimeOutError() {
		timeoutError.incrementAndGet();
	}

	public void addOtherNetError() {
		otherNetError.incrementAndGet();
	}

	public void addNoActiveEndPointError() {
		noActiveEndPointError.incrementAndGet();
	}

	public String getTargetAppId() {
		return targetAppId;
	}

	public void setTargetAppId(String targetAppId) {
		this.targetAppId = targetAppId;
	}

	public String getTargetIp() {
		return targetIp;
	}

	public void setTargetIp(String targetIp) {
		this.targetIp = targetIp;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getMethodId() {
		return methodId;
	}

	public void setMethodId(String methodId) {
		this.methodId = methodId;
	}

	@Override
	public RpcStubReqRspMonitorData getMonitorData() {
		ReqRspMonitorData d = super.getMonitorData();
		RpcStubReqRspMonitorData dd = new RpcStubReqRspMonitorData();
		dd.getValueMap().putAll(d.getValueMap());
		dd.setTargetAppId(targetAppId);
		dd.setServiceId(serviceId);
		dd.setMethodId(methodId);
		dd.setTargetIp(targetIp);

		// Error counts are read at this moment and stored as Long entries under the keys that the
		// RpcStubReqRspMonitorData getters read back.
		dd.setServerErrorCount(serverErrorCount.get());
		dd.setTimeoutError(timeoutError.get());
		dd.setOtherNetError(otherNetError.get());
		dd.setNoActiveEndPointError(noActiveEndPointError.get());

		return dd;
	}
}
