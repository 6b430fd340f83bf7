/*
 * Carries one stub-side result: the target ip, target appId, service and method as fields, and the
 * request/response counters plus four error counts as entries in the inherited value map. The
 * error accessors store Long values under fixed string keys, and each getter casts back what its
 * setter placed under the same key, so the two key strings in each pair must match.
 * RpcStubReqRspMonitorElement.getMonitorData sets all four error entries before returning the
 * object.
 */
package com.branevan.sdk.monitor.rpc;

import com.branevan.sdk.monitor.comm.ReqRspMonitorData;

public class RpcStubReqRspMonitorData extends ReqRspMonitorData {
	protected String targetAppId;
	protected String targetIp;
	protected String serviceId;
	protected String methodId;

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

	public long getServerErrorCount() {
		return (Long) valueMap.get("serverErrorCount");
	}

	public void setServerErrorCount(long serverErrorCount) {
		valueMap.put("serverErrorCount", serverErrorCount);
	}

	public long getTimeoutError() {
		return (Long) valueMap.get("timeoutError");
	}

	public void setTimeoutError(long timeoutError) {
		valueMap.put("timeoutError", timeoutError);
	}

	public long getOtherNetError() {
		return (Long) valueMap.get("otherNetError");
	}

	public void setOtherNetError(long otherNetError) {
		valueMap.put("otherNetError", otherNetError);
	}

	public long getNoActiveEndPointError() {
		return (Long) valueMap.get("noActiveEndPointError");
	}

	public void setNoActiveEndPointError(long noActiveEndPointError) {
		valueMap.put("noActiveEndPointError", noActiveEndPointError);
	}

}
