/*
 * Starts an ajax link login by issuing a link token. It returns, as one encoded string, the
 * parameters the login server needs: its URL, this service's URL, the token and the app id.
 */
package com.branevan.sdk.login.cmd;

import com.branevan.sdk.comm.ajax.AjaxResponse;
import com.branevan.sdk.comm.ajax.AjaxUtil;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.login.token.Token;
import com.branevan.sdk.platform.PlatformContext;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetAjaxLinkParam implements Command {

	public void execute(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0L);
		
		String encode = PlatformContext.getAppDefination().getAppEncode();

		// A logged-in caller's session is invalidated first, so the link begins with no current
		// user.
		if (PlatformContext.getUmUserId() != null) {
			//已登录
			request.getSession(true).invalidate();
		}
		
		AjaxResponse rsp = new AjaxResponse();
		rsp.setStatus(true);


		Token ssoToken = PlatformContext.getPlatformCacheManager().createNewLinkToken(request);

		String bizSrvDomain = Util.getWebServerDomainWithContextPath2(request);
		HashMap<String, String> ajaxLinkParam = new HashMap<String, String>();
		ajaxLinkParam.put("_LOGIN_SRV_URL", PlatformContext.getAppDefination().getLoginSrvURL());
		ajaxLinkParam.put("_BIZ_SRV_URL", bizSrvDomain);
		ajaxLinkParam.put("_AJAX_LINK_TOKEN", ssoToken.getToken());
		ajaxLinkParam.put("APP_ID", PlatformContext.getAppDefination().getAppId());

		// The token travels under _AJAX_LINK_TOKEN, the key that AjaxLinkSucessReturn later reads
		// back from its decoded reply.
		rsp.setReturnObject(Util.encodeMapToString(ajaxLinkParam));
		AjaxUtil.returnAjax(request, response, rsp,encode);
	}
}
