/*
 * Completes a login handed back by the login server. It decodes _LINK_RETURN_PARAM into a map and
 * checks _LOGIN_SIG against the user id plus the link token with the _LOGIN_KEY public key. The
 * link token must still be in the cache. Only then does it bind the user to the session, the
 * request context and a wrapped request, fire the login event, and write a script with the user id
 * and a URL for recovering the original request. A failure at any check leaves a response with
 * only the no-cache headers.
 */
package com.branevan.sdk.login.cmd;

import com.branevan.sdk.comm.hex.Hex;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.login.comm.UmUserIdSecurityToken;
import com.branevan.sdk.login.token.Token;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.comm.Consts;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.platform.comm.PlatformKeyStore;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登陆成功后回调链接客户端
 *
 */
public class LinkLoginReturn implements Command {

	@Override
	public void execute(HttpServletRequest request,HttpServletResponse response) throws IOException {
		
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Pragma","no-cache");
		response.setDateHeader("Expires",0);

		String linkReturnParam = request.getParameter("_LINK_RETURN_PARAM");
		if(linkReturnParam!=null){
			
			Map<String,String> param = Util.decodeMapFromString(linkReturnParam);
			if(param!=null){
				
				// The signed text is the user id followed by the link token, for example "u1" and
				// "abc" give the bytes of "u1abc". String.valueOf and append both turn a missing
				// value into the text "null".
				if(Util.verify(new StringBuilder(String.valueOf(param.get("_UM_USER_ID")))
						.append(param.get("_LINK_TOKEN")).toString().getBytes(), PlatformKeyStore.getPublicKey("_LOGIN_KEY"),param.get("_LOGIN_SIG"))){
				
					Token t = PlatformContext.getPlatformCacheManager().getTrackToken(param.get("_LINK_TOKEN"));
					if(t!=null){
						String umUserId = param.get("_UM_USER_ID");
						// The session id is changed before the user id is stored, so the logged-in
						// session runs under a new id. changeSessionId throws
						// IllegalStateException if the request has no session yet.
						request.changeSessionId();
						request.getSession(true).setAttribute("_UM_USER_ID", umUserId); 
						
						try {
							// _NICK_NAME holds hex of UTF-8 bytes; if decoding fails, the session
							// keeps no nickname and the login continues.
							if(param.get("_NICK_NAME")!=null){
								request.getSession(true).setAttribute("_NICK_NAME",new String(Hex.hex2byte(param.get("_NICK_NAME")),"UTF-8")); 
							}
						} catch (Throwable e) {
						} 
						
						
						
						//上下文中存储登录标识
						PlatformContext.putHttpRequestContext("_UM_USER_ID", umUserId);
						
						// The wrapper replaces both the local variable and the thread-context
						// entry, so fireLogin and anything that later reads the request from the
						// context see the same object.
						com.branevan.sdk.login.wapper.HttpServletRequest wapper = new com.branevan.sdk.login.wapper.HttpServletRequest(request);
						request = wapper;
						
						//替换上下文中的请求
						PlatformContextInternal.getHttpReuestThreadContextData().put(HttpServletRequest.class, wapper);

						
						//触发登录事件
						PlatformContextInternal.getLoginEventMgrImpl().fireLogin(request, response); 						

						// The cookie token is stored only when the platform reports support for
						// it.
						if(PlatformContextInternal.isSupportCookieLoginToken()){
							UmUserIdSecurityToken.storeUmUserIdSecurity() ;
						}

						String encode = PlatformContext.getAppDefination().getAppEncode();
						response.setContentType("text/html; charset="+encode);
						response.setCharacterEncoding(encode);
						response.getWriter().print("<script>\r\n");
						response.getWriter().print("var _SESSION_UM_USER_ID='"+PlatformContext.getUmUserId()+"';  \r\n");
						// The token value travels as _RECOVER_TOKEN, the parameter RecoverURL
						// reads to send the browser back to the original request.
						response.getWriter().print("var _REVOCER_TOKEN_CMD_URL='"+Util.getWebServerDomainWithContextPath2(request)+"/LOGIN.CMD?_CMD=_REVOCER_TOKEN_URL&_RECOVER_TOKEN="+t.getToken()+"';  \r\n");
						
						response.getWriter().print("</script>\r\n");
						//还原访问地址的校验脚本
						response.getWriter().print("<script id=\"RecoverScript\" language=\"javascript\"  src=\""+Util.getWebServerDomainWithContextPath2(request)+"/_PUB_RES"+Consts.LOGIN_BASE_PATH+"/checkRecover.js\" ></script> \r\n");
					
						response.getWriter().flush();
						
						
					}
				}
			}
		
		}
	}

}
