/*
 * Counts skeleton-side requests and responses for one caller ip, caller appId, service and method.
 * getMonitorData takes the base counters from the superclass as a value map. It copies those
 * entries into a new RpcSkeletonReqRspMonitorData and adds the four identifying strings, so the
 * caller gets its own object rather than the live element.
 */
package com.branevan.sdk.monitor.rpc;

import com.branevan.sdk.monitor.comm.ReqRspMonitorData;
import com.branevan.sdk.monitor.comm.ReqRspMonitorElement;

public class RpcSkeletonReqRspMonitorElement extends ReqRspMonitorElement {
	private String callerAppId;
	private String callerIp;
	private String serviceId;
	private String methodId;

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

	@Override
	public RpcSkeletonReqRspMonitorData getMonitorData() {
		ReqRspMonitorData d = super.getMonitorData();
		RpcSkeletonReqRspMonitorData dd = new RpcSkeletonReqRspMonitorData();
		dd.getValueMap().putAll(d.getValueMap());
		dd.setCallerAppId(callerAppId);
		dd.setServiceId(serviceId);
		dd.setMethodId(methodId);
		dd.setCallerIp(callerIp);

		return dd;
	}

}
