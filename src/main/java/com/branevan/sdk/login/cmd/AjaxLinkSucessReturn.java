/*
 * Finishes an ajax link login. It decodes the login server's reply, uses up the one-time link
 * token and checks the signature. It then either confirms the user who is already logged in or
 * logs the user into this application. Each outcome is written as an AjaxResponse in the app
 * encoding; a success carries the encoding, service URLs, app id and user id.
 */
package com.branevan.sdk.login.cmd;

import com.branevan.sdk.comm.ajax.AjaxResponse;
import com.branevan.sdk.comm.ajax.AjaxUtil;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.login.comm.UmUserIdSecurityToken;
import com.branevan.sdk.login.token.Token;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.platform.comm.PlatformKeyStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AjaxLinkSucessReturn implements Command {

	public void execute(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		// These headers keep browsers and proxies from caching a reply that carries user and token
		// data.
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0L);
		
		String encode = PlatformContext.getAppDefination().getAppEncode();
		Map<String,String> map = new HashMap<String, String>();
		map.put("_ENCODE",encode);
		map.put("_BIZ_SRV_URL", Util.getWebServerDomainWithContextPath2(request));
		map.put("_LOGIN_SRV_URL", PlatformContext.getAppDefination().getLoginSrvURL());
		map.put("APP_ID", PlatformContext.getAppDefination().getAppId());

		// The login server's whole reply arrives as one encoded map in this request parameter.
		HashMap<String,String> param = Util.decodeMapFromString(request.getParameter("_AJAX_LINK_SUCESS_RETURN_PARAM"));
		String umUserId = param.get("_UM_USER_ID");
		Token token = PlatformContext.getPlatformCacheManager().getTrackToken(param.get("_AJAX_LINK_TOKEN"));
		if (token == null) {
			AjaxResponse rsp = new AjaxResponse();
			rsp.setStatus(false);
			rsp.setMessage("无效Token");
			AjaxUtil.returnAjax(request, response, rsp,encode);
			return;
		}
		//标志token已使用
		PlatformContext.getPlatformCacheManager().removeTraceToken(token.getToken());
		
		// The signature covers the user id followed by the link token; for example, user u1 and
		// token t9 sign the bytes of u1t9 in the default charset. The token was already removed
		// above, so a failed check still uses it up.
		if (Util.verify((umUserId + param.get("_AJAX_LINK_TOKEN")).getBytes(), PlatformKeyStore.getPublicKey("_LOGIN_KEY"), param.get("_LOGIN_SIG"))) {
			if (PlatformContext.getUmUserId() != null) {
				//已登录
				UmUserIdSecurityToken.storeUmUserIdSecurity();
				// The security token was stored before the ids are compared, so it is refreshed
				// even when they conflict.
				if (PlatformContext.getUmUserId().equals(umUserId)) {
					AjaxResponse rsp = new AjaxResponse();
					map.put("_UM_USER_ID",umUserId);
					rsp.setReturnObject(map);
					rsp.setStatus(true);
					AjaxUtil.returnAjax(request, response, rsp,encode);
				}
				else {
					AjaxResponse rsp = new AjaxResponse();
					rsp.setStatus(false);
					rsp.setMessage("与浏览器当前用户" + umUserId + "冲突！");
					AjaxUtil.returnAjax(request, response, rsp,encode);
				}
			}
			else {
				//未登录
				request.changeSessionId();
				// The session id was changed first, so the logged-in user is not tied to an id
				// issued before login.
				request.getSession(true).setAttribute("_UM_USER_ID", umUserId);
				PlatformContext.putHttpRequestContext("_UM_USER_ID", umUserId);

				// Replacing the thread's stored request means later code in this request,
				// including fireLogin, sees the wrapper.
				request = new com.branevan.sdk.login.wapper.HttpServletRequest(request);
				PlatformContextInternal.getHttpReuestThreadContextData().put(HttpServletRequest.class,request);
				
				PlatformContextInternal.getLoginEventMgrImpl().fireLogin(request, response);
				if (PlatformContextInternal.isSupportCookieLoginToken()) {
					UmUserIdSecurityToken.storeUmUserIdSecurity();
				}
				
				AjaxResponse rsp = new AjaxResponse();
				map.put("_UM_USER_ID",umUserId);
				rsp.setReturnObject(map);
				rsp.setStatus(true);
				AjaxUtil.returnAjax(request, response, rsp,encode);
			}
		}
		else {
			AjaxResponse rsp = new AjaxResponse();
			rsp.setStatus(false);
			rsp.setMessage("无效Token");
			AjaxUtil.returnAjax(request, response, rsp,encode);
		}
	}
}
