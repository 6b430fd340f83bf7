/*
 * Keeps the monitor's online-user registry in step with sessions. A login adds an entry, and a
 * logout or a session timeout removes the entry for that user and session id.
 */
package com.branevan.sdk.login.listener;

import com.branevan.sdk.monitor.user.OnlineUser;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.comm.PlatformContextInternal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PlatformLoginEventListener implements LoginEventListener {
	
	@Override
	public void onBeforeLogout(HttpServletRequest request, HttpServletResponse response) {
		// The entry is removed by the user id from PlatformContext together with the current
		// session id.
		PlatformContextInternal.getMonitorContext().getOnlineUserUnit().removeLoginUser(PlatformContext.getUmUserId(), request.getSession().getId());
	}

	@Override
	public void onAfterLogout(HttpServletRequest request, HttpServletResponse response) {

	}

	@Override
	public void onLogin(HttpServletRequest request, HttpServletResponse response) {
		// Stores the login time as milliseconds since the epoch.
		request.getSession().setAttribute("_LOGIN_TIME", System.currentTimeMillis());
		//getRemoteAddr有代理时获取不到真实Ip,故优先从头中获取
		String clientIp = request.getHeader("X-Forwarded-For");
        // X-Forwarded-For may hold a comma-separated chain of addresses; it is stored whole. The
        // socket address is used only when the header is absent.
        if(clientIp == null) {
        	clientIp = request.getRemoteAddr();
        }
		request.getSession().setAttribute("_LOGIN_IP", clientIp);
		// The OnlineUser is built after both session attributes are set.
		OnlineUser user = new OnlineUser(request.getSession());   
		PlatformContextInternal.getMonitorContext().getOnlineUserUnit().addLoginUser(user);

	}

	@Override
	public void onSessionTimeout(HttpSession session) {
		String umUSerId = (String) session.getAttribute("_UM_USER_ID");
		// A session with no _UM_USER_ID attribute leaves the registry untouched.
		if(umUSerId != null){
			PlatformContextInternal.getMonitorContext().getOnlineUserUnit().removeLoginUser(umUSerId, session.getId());
		}
	}

}
