/*
 * Serializable pair of two string ids, the app's own and UM's, carried inside AppUserQueryResult;
 * both stay null until set.
 */
package com.branevan.sdk.um.domain;

import java.io.Serializable;

/**
 * A user of this app as known to UM, linked to its UM user id.
 */
public class AppUser implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String appUserId;
	private String umUserId;
	
	public String getAppUserId() {
		return appUserId;
	}
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}
	public String getUmUserId() {
		return umUserId;
	}
	public void setUmUserId(String umUserId) {
		this.umUserId = umUserId;
	}
}
