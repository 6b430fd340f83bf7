/*
 * QueryResult subclass naming an app by id with a list of URL strings; the list is stored as
 * given, so null and empty stay distinct.
 */
package com.branevan.sdk.um.query;

import java.util.List;

/**
 * Base URLs of the running instances of one app.
 */
public class AppInstancesQueryResult extends QueryResult{
	
	private static final long serialVersionUID = 1L;
	private String appId;
	private List<String> urls;
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public List<String> getUrls() {
		return urls;
	}
	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
}
