/*
 * Issues a fresh auth token and returns it in a map under _AUTH_TOKEN, ending any current login
 * session first.
 */
package com.branevan.sdk.login.cmd;

import com.branevan.sdk.comm.ajax.AjaxResponse;
import com.branevan.sdk.comm.ajax.AjaxUtil;
import com.branevan.sdk.login.token.Token;
import com.branevan.sdk.platform.PlatformContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取AuthToken
 */
public class GetAuthToken implements Command {

	public void execute(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0L);

		String encode = PlatformContext.getAppDefination().getAppEncode();
		Map<String,String> map = new HashMap<String, String>();

		// Invalidating the session drops the current login before a new auth round begins.
		if (PlatformContext.getUmUserId() != null) {
			//已登录
			request.getSession(true).invalidate();
		}

		AjaxResponse rsp = new AjaxResponse();
		rsp.setStatus(true);

		// AuthSucessReturn expects this token's value back under the same _AUTH_TOKEN key.
		Token ssoToken = PlatformContext.getPlatformCacheManager().createNewForAuthToken(request);

		map.put("_AUTH_TOKEN",ssoToken.getToken());
		// Unlike the link parameters, this map is returned as it is, not encoded into a string.
		rsp.setReturnObject(map);

		AjaxUtil.returnAjax(request, response, rsp,encode);
	}
}
