/*
 * Plain row with four string fields set one by one; nothing here ties the session id to the user
 * id or checks the IP, so each setter stores whatever the caller supplies.
 */
package com.branevan.sdk.monitor.user;

/**
 * Console row for one logged-in session; loginTime is already formatted as yyyy-MM-dd HH:mm:ss.
 */
public class OnlineUserRecord {
	private String clientIp;
	private String umUserId;
	private String sessionId;
	private String loginTime;

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getUmUserId() {
		return umUserId;
	}

	public void setUmUserId(String umUserId) {
		this.umUserId = umUserId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
}
