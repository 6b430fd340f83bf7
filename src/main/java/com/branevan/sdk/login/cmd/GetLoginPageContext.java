/*
 * Writes a JavaScript file that defines _LOGIN_PAGE_CONTEXT, the set of values and URLs the login
 * page runs on. Settings come from the app definition in PlatformContext and from this server's
 * base URL. From these it builds URLs for LOGIN.CMD commands on this server and for SSO actions on
 * the login server. If the _LINK_TOKEN parameter matches a cached track token, that token is
 * dropped from the cache, and the request it recorded (method, URL, parameters) is added so the
 * page can replay it. The _AJAX parameter decides whether the script may be cached.
 */
package com.branevan.sdk.login.cmd;

import com.branevan.sdk.comm.json.JsonUtil;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.login.token.Token;
import com.branevan.sdk.platform.PlatformContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetLoginPageContext implements Command {

	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		//如果带有_LINK_TOKEN,清除缓存中对应的链接token
		Token linkToken = PlatformContext.getPlatformCacheManager().getTrackToken(request.getParameter("_LINK_TOKEN"));
		// The token is dropped from the cache right away, but the local reference is still read
		// further down. A second load with the same _LINK_TOKEN finds nothing and sets
		// _RECOVER_FORM to false.
		if(linkToken!=null){
			//移除链接token
			PlatformContext.getPlatformCacheManager().removeTraceToken(linkToken.getToken());
		}
		
		Map<String,Object> context = new HashMap<String, Object>();
		// Only the exact string "TRUE" counts; "true" or a missing parameter gives false.
		context.put("_AJAX", "TRUE".equals(request.getParameter("_AJAX")));
		context.put("_FULL_WINDOW",PlatformContext.getAppDefination().isFullWindow());		
		context.put("_LOGIN_SRV_URL",PlatformContext.getAppDefination().getLoginSrvURL());
		// This is the base URL of this server including its context path; the LOGIN.CMD URLs below
		// are built on it.
		context.put("_BIZ_SRV_URL",Util.getWebServerDomainWithContextPath2(request));
		context.put("APP_NAME",PlatformContext.getAppDefination().getAppName());
		context.put("APP_ID",PlatformContext.getAppDefination().getAppId());
		context.put("_ENCODE",PlatformContext.getAppDefination().getAppEncode());
		context.put("_GET_AUTH_TOKEN_URL",Util.getWebServerDomainWithContextPath2(request)+"/LOGIN.CMD?_CMD=_GET_AUTH_TOKEN&_ENCODE="+PlatformContext.getAppDefination().getAppEncode()+"&callback=?");
		context.put("_AUTH_SUCESS_RETURN_URL",Util.getWebServerDomainWithContextPath2(request)+"/LOGIN.CMD?_CMD=_AUTH_SUCESS_RETURN&_ENCODE="+PlatformContext.getAppDefination().getAppEncode()+"&callback=?");
		// Unlike the URLs above, this one is relative, with no server base, and it asks for
		// format=json.
		context.put("_LOGOUT_ACTION_RELATIVE_URL","/LOGIN.CMD?_CMD=_LOGOUT_ACTION&_ENCODE="+PlatformContext.getAppDefination().getAppEncode()+"&format=json&callback=?");
		context.put("_AUTH_ACTION_URL",PlatformContext.getAppDefination().getLoginSrvURL()+"/SSO/AuthAction?_ENCODE="+PlatformContext.getAppDefination().getAppEncode()+"&callback=?");
		context.put("_CHANGE_PASSWORD_PAGE_URL",PlatformContext.getAppDefination().getLoginSrvURL()+"/SSO/ChangePasswordAction");
		
		if(linkToken!=null){
			//恢复用户登录前尝试访问的地址及表单参数
			context.put("_HTTP_METHOD",linkToken.getHttpMethod());
			context.put("_RECOVER_FORM",true);
			
			// With recorded parameters, the URL without its query string and the parameter map are
			// sent separately, so the form can be rebuilt field by field. Without parameters, the
			// full recorded URL is used as it stands.
			if(linkToken.getRequestParamters().keySet().size()>0){
				context.put("_REQ_URL",linkToken.getRequestUrlWithoutQueryStr());
				context.put("_REQ_PARAMTERS",linkToken.getRequestParamters());
				context.put("_RECOVER_FORM_HAS_PARAMTER",true);
			}else{
				context.put("_REQ_URL", linkToken.getRequsetUrl());
				context.put("_RECOVER_FORM_HAS_PARAMTER",false);
			}
			
		}else{
			context.put("_RECOVER_FORM",false);
		}
		
		
		String encode = PlatformContext.getAppDefination().getAppEncode();
		
		response.setCharacterEncoding(encode);
		response.setContentType("text/javascript");
		if(!("TRUE".equals(request.getParameter("_AJAX")))){
			response.setHeader("Cache-Control","max-age=172800");
		}else{
			response.setHeader("Cache-Control","no-store");
			response.setHeader("Pragma","no-cache");
			response.setDateHeader("Expires",0);
		}
		response.getWriter().println("var _LOGIN_PAGE_CONTEXT="+JsonUtil.toJson(context, true)+";");
		
		

	}

}
