/*
 * Logs the user out here and then redirects to the login server's logout page. The static logout
 * method does the local part; the comment on it names Logout as a second caller. It removes the
 * cookie token and, when the session holds a user id, updates the online-user list, fires the
 * logout events around invalidation, and drops the cached profile.
 */
package com.branevan.sdk.login.cmd;

import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.login.comm.UmUserIdSecurityToken;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.comm.PlatformContextInternal;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 退出登陆，并跳转到认证中心的退出登陆页面
 *
 */
public class LogoutPage implements Command {

	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response)throws IOException, ServletException {
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Pragma","no-cache");
		response.setDateHeader("Expires",0);
		
		HashMap<String,String> param = new HashMap<String,String>();
		// The redirect parameters are gathered before logout, and none of them depend on the
		// session.
		param.put("_BIZ_SRV_URL", Util.getWebServerDomainWithContextPath2(request));
		param.put("APP_ID", PlatformContext.getAppDefination().getAppId());
		
		logout(request, response);
		
		String redirect = PlatformContext.getAppDefination().getLoginSrvURL()+"/SSO/LogoutPageAction?_LOGOUT_REQ_PARAM="+Util.encodeMapToString(param);
		response.sendRedirect(redirect);

	}

	/**
	 * Removes the user's cookie, then ends the session here: online user, logout events, profile.
	 * Shared with Logout, which answers without the redirect.
	 */
	static void logout(HttpServletRequest request, HttpServletResponse response) {
		//去掉cookie中的用户信息
		UmUserIdSecurityToken.removeUmUserIdSecurity() ;
		
		//移除登陆的用户
		HttpSession s = request.getSession();
		// request.getSession() creates a session when none exists, so a visitor without a login
		// gets a new session with no user id and nothing else happens.
		if(s!=null){
			String umUserId = (String)s.getAttribute("_UM_USER_ID");
			//在线用户
			if(umUserId!=null){
				
				// The online-user entry is removed with the session id, and the before-logout
				// event fires while the session is still valid. The after-logout event fires once
				// it is invalidated, and the profile cache is cleared last, using the id saved
				// earlier.
				PlatformContextInternal.getMonitorContext().getOnlineUserUnit().removeLoginUser(umUserId,s.getId());
				//触发退出登陆前事件
				PlatformContextInternal.getLoginEventMgrImpl().fireBeforeLogout(request, response);
				s.removeAttribute("_UM_USER_ID");
				// After invalidation the session object must not be read again; only the saved
				// umUserId is used below.
				s.invalidate();
				//触发退出登陆后事件
				PlatformContextInternal.getLoginEventMgrImpl().fireAfterLogout(request, response);
			
				PlatformContext.getPlatformCacheManager().removeUserProfile(umUserId);
			}
		}
	}

}
