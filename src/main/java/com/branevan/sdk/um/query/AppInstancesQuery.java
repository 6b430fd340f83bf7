/*
 * Query payload holding an application id and an onlySupportRpc flag, which stays false unless
 * set.
 */
package com.branevan.sdk.um.query;

public class AppInstancesQuery extends Query{
	
	private static final long serialVersionUID = 1L;
	private String appId;
	private boolean onlySupportRpc;
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public boolean isOnlySupportRpc() {
		return onlySupportRpc;
	}
	public void setOnlySupportRpc(boolean onlySupportRpc) {
		this.onlySupportRpc = onlySupportRpc;
	}
	
}
