/*
 * Sends an unauthenticated visitor to the login server. For AJAX calls, marked by an _AJAX header
 * rather than a parameter, it writes only the text _SESSION_INVALIDATE and leaves the client to
 * react. Otherwise it creates a link token from the current request and encodes the login server
 * URL, this server's base URL, the token and the app id into one parameter. It then redirects to
 * the login server's LinkAction.
 */
package com.branevan.sdk.login.cmd;

import com.branevan.sdk.comm.json.JsonUtil;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.login.token.Token;
import com.branevan.sdk.platform.PlatformContext;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 跳转到认证中心的登陆页面
 *
 */
public class ToLinkLogin implements Command {

	@Override
	public void execute(HttpServletRequest request,HttpServletResponse response) throws IOException {
		
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Pragma","no-cache");
		response.setDateHeader("Expires",0);
		
		
		//如果ajax访问页面，会话失效时做特殊处理
		if("TRUE".equals(request.getHeader("_AJAX"))){
			String encode = PlatformContext.getAppDefination().getAppEncode();
			response.setCharacterEncoding(encode);
			response.setContentType("text/javascript");
			response.getWriter().write("_SESSION_INVALIDATE");
		}else{
			
			
			
			String bizSrvUrl = Util.getWebServerDomainWithContextPath2(request);

			// This cached token is the one later looked up by _LINK_TOKEN in GetLoginPageContext
			// and LinkLoginReturn, and by _RECOVER_TOKEN in RecoverURL.
			Token token = PlatformContext.getPlatformCacheManager().createNewLinkToken(request);
			
			HashMap<String,String> param = new HashMap<String,String>();
			param.put("_LOGIN_SRV_URL", PlatformContext.getAppDefination().getLoginSrvURL());
			param.put("_BIZ_SRV_URL", bizSrvUrl);		
			
			//TODO 这里没有产生签名
			param.put("_LINK_TOKEN", token.getToken());		
			
			param.put("APP_ID", PlatformContext.getAppDefination().getAppId());
			
			JsonUtil.toJson(param, false);
			
			// The whole map travels as the single _LINK_REQ_PARAM value.
			String linkURL = PlatformContext.getAppDefination().getLoginSrvURL()+"/SSO/LinkAction?_LINK_REQ_PARAM="+Util.encodeMapToString(param);
			
			response.sendRedirect(linkURL);
			
		}


	}

}
