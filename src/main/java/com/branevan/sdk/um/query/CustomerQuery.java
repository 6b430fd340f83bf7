/*
 * Query payload holding an application id and a UM user id through simple getters and setters, for
 * use with UMQuery.query.
 */
package com.branevan.sdk.um.query;

public class CustomerQuery extends Query{
	
	private static final long serialVersionUID = 1L;
	private String appId;
	private String umUserId;
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getUmUserId() {
		return umUserId;
	}
	public void setUmUserId(String umUserId) {
		this.umUserId = umUserId;
	}

}
