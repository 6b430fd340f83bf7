/*
 * Adds to the inherited request/response snapshot the four strings that identify who called which
 * service method; the setters store them as given, and none of them is written into the value map.
 */
package com.branevan.sdk.monitor.rpc;

import com.branevan.sdk.monitor.comm.ReqRspMonitorData;

/**
 * Snapshot of one skeleton (incoming) caller and method; the counters live in the inherited value map.
 */
public class RpcSkeletonReqRspMonitorData extends ReqRspMonitorData {
	private static final long serialVersionUID = 1L;

	/**
	 * Protected, so subclasses may assign these four directly without going through the setters.
	 */
	protected String callerAppId;
	protected String callerIp;
	protected String serviceId;
	protected String methodId;

	public String getCallerAppId() {
		return callerAppId;
	}

	public void setCallerAppId(String callerAppId) {
		this.callerAppId = callerAppId;
	}

	public String getCallerIp() {
		return callerIp;
	}

	public void setCallerIp(String callerIp) {
		this.callerIp = callerIp;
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
}
