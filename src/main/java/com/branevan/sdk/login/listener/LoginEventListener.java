/*
 * Callbacks for the login lifecycle. LoginEventMgrImpl calls the matching method on every
 * registered listener, in registration order.
 */
package com.branevan.sdk.login.listener;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public interface LoginEventListener {
	public void onBeforeLogout(HttpServletRequest request,HttpServletResponse response);
	public void onAfterLogout(HttpServletRequest request,HttpServletResponse response);
	public void onLogin(HttpServletRequest request,HttpServletResponse response);
	public void onSessionTimeout(HttpSession session);
}
