/*
 * Completes an authentication round trip. It reads the login server's encoded reply, uses up the
 * one-time auth token and checks the signature against the _LOGIN_KEY public key. It then either
 * confirms the current user or starts a new login session. Replies are AjaxResponse objects in the
 * app encoding; a success carries the service URLs, app id, encoding and user id.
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

public class AuthSucessReturn implements Command {

	public void execute(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		// No-store and expiry headers keep this token-bearing reply from being cached.
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0L);

		String encode = PlatformContext.getAppDefination().getAppEncode();
		Map<String,String> map = new HashMap<String, String>();
		map.put("_ENCODE",encode);
		map.put("_BIZ_SRV_URL",Util.getWebServerDomainWithContextPath2(request));
		map.put("_LOGIN_SRV_URL", PlatformContext.getAppDefination().getLoginSrvURL());
		map.put("APP_ID", PlatformContext.getAppDefination().getAppId());

		HashMap<String,String> param = Util.decodeMapFromString(request.getParameter("_AUTH_SUCESS_RETURN_PARAM"));
		String umUserId = param.get("_UM_USER_ID");
		// An unknown or already used token ends the request with a failure reply before any
		// signature check.
		Token token = PlatformContext.getPlatformCacheManager().getTrackToken(param.get("_AUTH_TOKEN"));
		if (token == null) {
			AjaxResponse rsp = new AjaxResponse();
			rsp.setStatus(false);
			rsp.setMessage("无效Token");
			AjaxUtil.returnAjax(request, response, rsp,encode);
			return;
		}
		PlatformContext.getPlatformCacheManager().removeTraceToken(token.getToken());

		// The signed data is umUserId followed by _AUTH_TOKEN; for example, 7 and abc give the
		// bytes of 7abc. A null user id is joined as the text null.
		if (Util.verify((umUserId + param.get("_AUTH_TOKEN")).getBytes(), PlatformKeyStore.getPublicKey("_LOGIN_KEY"), param.get("_LOGIN_SIG"))) {
			// When a user is already logged in, only a matching id succeeds; a different id gets a
			// conflict message and the session is left untouched.
			if (PlatformContext.getUmUserId() != null) {
				//已登录
				if (PlatformContext.getUmUserId().equals(umUserId)) {
					UmUserIdSecurityToken.storeUmUserIdSecurity();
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
			} else {
				//未登录
				request.changeSessionId();
				// changeSessionId above throws IllegalStateException when the request has no
				// session; otherwise the user id is stored under the new id.
				request.getSession(true).setAttribute("_UM_USER_ID", umUserId);
				PlatformContext.putHttpRequestContext("_UM_USER_ID", umUserId);

				request = new com.branevan.sdk.login.wapper.HttpServletRequest(request);
				PlatformContextInternal.getHttpReuestThreadContextData().put(HttpServletRequest.class,request);

				// Login listeners receive the wrapped request, and the cookie security token is
				// stored only when the platform supports cookie login tokens.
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
