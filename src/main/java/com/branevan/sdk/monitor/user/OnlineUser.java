/*
 * Reads one session's login details from its attributes on every call, so values always reflect
 * the live session; getLoginTime unboxes a Long attribute and throws when it is missing.
 */
package com.branevan.sdk.monitor.user;

import java.util.Date;

import javax.servlet.http.HttpSession;

public class OnlineUser {

	private HttpSession session;
	
	public OnlineUser(HttpSession session) {
		this.session = session;
	}

	public HttpSession getSession() {
		return session;
	}

	public String getClientIp() {
		return (String)session.getAttribute("_LOGIN_IP");
	}

	public String getUmUserId() {
		return (String)session.getAttribute("_UM_USER_ID");
	}

	public Date getLoginTime() {
		return new Date((Long)session.getAttribute("_LOGIN_TIME"));
	}

}
