/*
 * Redirects the browser to the request recorded in the token named by _RECOVER_TOKEN, built on
 * this server's base URL. If no token parameter is given, or the token is not cached, no redirect
 * happens.
 */
package com.branevan.sdk.login.cmd;

import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.login.token.Token;
import com.branevan.sdk.platform.PlatformContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据跳转过来的令牌，拼装成原请求的url地址并跳转；无请求参数时从缓存中清除令牌。
 *
 */
public class RecoverURL implements Command {

	@Override
	public void execute(HttpServletRequest request,	HttpServletResponse response) throws IOException {

		response.setHeader("Cache-Control","no-store");
		response.setHeader("Pragma","no-cache");
		response.setDateHeader("Expires",0);
		
		String trace = request.getParameter("_RECOVER_TOKEN");
		if(trace!=null){
			Token token = PlatformContext.getPlatformCacheManager().getTrackToken(trace);
			if(token!=null){
				String url = Util.getWebServerDomainWithContextPath2(request)+token.getRequsetUrl();
				// The token stays cached and goes along on the redirect. For example, "/a/b"
				// becomes "/a/b?_RECOVER_TOKEN=T", and "/a?x=1" becomes "/a?x=1&_RECOVER_TOKEN=T".
				if(token.getRequestParamters().keySet().size()>0){
					
					//带上_RECOVER_TOKEN，由目标页面还原请求参数
					if(url.indexOf("?")==-1){
						url = url + "?_RECOVER_TOKEN="+token.getToken();
					}else{
						url = url + "&_RECOVER_TOKEN="+token.getToken();
					}
					
				}else{
					//无需还原参数，直接删除令牌
					PlatformContext.getPlatformCacheManager().removeTraceToken(token.getToken());
				}
				response.sendRedirect(url);
			}
		}
	
	}

}
