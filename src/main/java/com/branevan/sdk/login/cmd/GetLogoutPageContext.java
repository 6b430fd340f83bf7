/*
 * Writes a JavaScript file that defines _LOGOUT_PAGE_CONTEXT: the app settings, the server URLs
 * and the two logout URLs for the logout page. It reads no token and never allows caching,
 * whatever _AJAX says.
 */
package com.branevan.sdk.login.cmd;

import com.branevan.sdk.comm.json.JsonUtil;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.platform.PlatformContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetLogoutPageContext implements Command {

	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		Map<String,Object> context = new HashMap<String, Object>();
		
		context.put("_AJAX", "TRUE".equals(request.getParameter("_AJAX")));
		context.put("_FULL_WINDOW",PlatformContext.getAppDefination().isFullWindow());		
		context.put("_LOGIN_SRV_URL",PlatformContext.getAppDefination().getLoginSrvURL());
		context.put("_BIZ_SRV_URL",Util.getWebServerDomainWithContextPath2(request));	
		context.put("APP_NAME",PlatformContext.getAppDefination().getAppName());
		context.put("APP_ID",PlatformContext.getAppDefination().getAppId());
		context.put("_ENCODE",PlatformContext.getAppDefination().getAppEncode());
		// This absolute URL points at the login server's logout action and carries the app
		// encoding.
		context.put("_LOGOUT_SVR_URL",PlatformContext.getAppDefination().getLoginSrvURL()+"/SSO/LogoutSrvAction?_ENCODE="+PlatformContext.getAppDefination().getAppEncode()+"&callback=?");
		// Unlike the login page's logout URL, this relative one carries neither _ENCODE nor
		// format.
		context.put("_LOGOUT_ACTION_RELATIVE_URL","/LOGIN.CMD?_CMD=_LOGOUT_ACTION");
		
		String encode = PlatformContext.getAppDefination().getAppEncode();
		response.setCharacterEncoding(encode);
		response.setContentType("text/javascript");
		
		// The headers are the same on both paths because each call must reflect the current
		// settings.
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Pragma","no-cache");
		response.setDateHeader("Expires",0);
		
		response.getWriter().println("var _LOGOUT_PAGE_CONTEXT="+JsonUtil.toJson(context, true)+";");
		
		

	}

}
