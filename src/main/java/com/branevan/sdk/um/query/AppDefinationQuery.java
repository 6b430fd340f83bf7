/*
 * Query subclass carrying two strings that are null until set; the password is an ordinary field
 * and goes into the query's serialised form as given.
 */
package com.branevan.sdk.um.query;

/**
 * Looks up an app definition by app id and app password.
 */
public class AppDefinationQuery extends Query{
	
	private static final long serialVersionUID = 1L;
	private String appId;
	private String appPassword;
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppPassword() {
		return appPassword;
	}
	public void setAppPassword(String appPassword) {
		this.appPassword = appPassword;
	}
}
