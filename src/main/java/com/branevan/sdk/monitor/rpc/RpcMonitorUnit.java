/*
 * Holds the RpcMonitorData that is currently being filled and swaps it at each interval: onClock
 * installs a fresh empty instance and returns the previous one for reporting, while
 * getCurrentRpcMonitorData hands recorders the live instance. getAllAppEndpoints reads the
 * endpoint registry from the platform context.
 */
package com.branevan.sdk.monitor.rpc;

import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.rpc.java.stub.http.endpoint.AppEndpoint;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class RpcMonitorUnit implements Serializable {
	private static final long serialVersionUID = 1L;

	AtomicReference<RpcMonitorData> currentData = new AtomicReference<RpcMonitorData>();

	public RpcMonitorUnit() {
		currentData.set(new RpcMonitorData());
	}

	public RpcMonitorData getCurrentRpcMonitorData() {
		return currentData.get();
	}

	public RpcMonitorData onClock() {
		RpcMonitorData lastRpcMonitorData = currentData.get();

		currentData.set(new RpcMonitorData());

		return lastRpcMonitorData;
	}

	public List<AppEndpoint> getAllAppEndpoints() {
		return PlatformContext.getRpcContext().getAppEndPointRegistry()
				.getAllAppEndpoints();
	}
}
