package com.branevan.sdk.login.cmd;

import com.branevan.sdk.comm.ajax.AjaxResponse;
import com.branevan.sdk.comm.ajax.AjaxUtil;
import com.branevan.sdk.login.comm.UmUserIdSecurityToken;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.comm.PlatformContextInternal;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Logs out of this server without a redirect: deletes the _USTK cookie and clears the session.
 * With format=json or a callback it answers a JSONP AjaxResponse; otherwise the body stays empty.
 */
public class Logout implements Command {

	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Pragrma","no-cache");
		response.setDateHeader("Expires",0);

		//去掉cookie中的用户信息
		UmUserIdSecurityToken.removeUmUserIdSecurity();

		//移除登陆的用户
		HttpSession s = request.getSession(false);
		if(s!=null){
			String umUserId = (String)s.getAttribute("_UM_USER_ID");
			if(umUserId!=null){
				PlatformContextInternal.getMonitorContext().getOnlineUserUnit().removeLoginUser(umUserId,s.getId());
				PlatformContextInternal.getLoginEventMgrImpl().fireBeforeLogout(request, response);
				s.removeAttribute("_UM_USER_ID");
				s.invalidate();
				PlatformContextInternal.getLoginEventMgrImpl().fireAfterLogout(request, response);

				PlatformContext.getPlatformCacheManager().removeUserProfile(umUserId);
			}
		}

		if("json".equals(request.getParameter("format")) || request.getParameter("callback")!=null){
			AjaxResponse rsp = new AjaxResponse();
			rsp.setStatus(true);
			AjaxUtil.returnAjax(request, response, rsp, PlatformContext.getAppDefination().getAppEncode());
		}
	}

}
