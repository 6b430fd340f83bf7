/*
 * Answers an AJAX call with this app's identity and the URLs a client needs to log in through the
 * login server without leaving the page. It gathers string values into a map and wraps that map in
 * an AjaxResponse. The response goes out through AjaxUtil.returnAjax in the app's encoding.
 */
package com.branevan.sdk.login.cmd;

import com.branevan.sdk.comm.ajax.AjaxResponse;
import com.branevan.sdk.comm.ajax.AjaxUtil;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.platform.PlatformContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetSrvInfo implements Command {

	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		String encode = PlatformContext.getAppDefination().getAppEncode();

		Map<String,String> app = new HashMap<String, String>();
		
		app.put("_ENCODE", encode);
		
		app.put("_BIZ_SRV_URL",Util.getWebServerDomainWithContextPath2(request));
		app.put("_LOGIN_SRV_URL",PlatformContext.getAppDefination().getLoginSrvURL());
		
		app.put("APP_ID",PlatformContext.getAppDefination().getAppId());
		app.put("APP_NAME",PlatformContext.getAppDefination().getAppName());
		// APP_EN_NAME is set only here, not in the page-context commands.
		app.put("APP_EN_NAME",PlatformContext.getAppDefination().getAppEnglishName());
		
		app.put("_GET_AUTH_TOKEN_URL",Util.getWebServerDomainWithContextPath2(request)+"/LOGIN.CMD?_CMD=_GET_AUTH_TOKEN&_ENCODE="+PlatformContext.getAppDefination().getAppEncode()+"&callback=?");

		// The flow uses three URLs: _GET_AJAX_LINK_PARAM_URL and _AJAX_LINK_SUCESS_RETURN_URL on
		// this server, and _AJAX_LINK_URL on the login server.
		app.put("_GET_AJAX_LINK_PARAM_URL",Util.getWebServerDomainWithContextPath2(request)+"/LOGIN.CMD?_CMD=_GET_AJAX_LINK_PARAM&_ENCODE="+PlatformContext.getAppDefination().getAppEncode()+"&callback=?");

		app.put("_AJAX_LINK_URL",PlatformContext.getAppDefination().getLoginSrvURL()+"/SSO/AjaxLinkAction?_ENCODE="+PlatformContext.getAppDefination().getAppEncode()+"&callback=?");
		
		app.put("_AJAX_LINK_SUCESS_RETURN_URL",Util.getWebServerDomainWithContextPath2(request)+"/LOGIN.CMD?_CMD=_AJAX_LINK_SUCESS_RETURN&_ENCODE="+PlatformContext.getAppDefination().getAppEncode()+"&callback=?");
		
		app.put("_CHANGE_PASSWORD_PAGE_URL",PlatformContext.getAppDefination().getLoginSrvURL()+"/SSO/ChangePasswordAction");
		
		// A smaller map of three values is packed by Util.encodeMapToString into a single string.
		// It is the same encoding that LogoutPage and ToLinkLogin use for the parameter they send
		// to the login server.
		HashMap<String,String> ajaxLinkReqParam = new HashMap<String, String>();
		ajaxLinkReqParam.put("_BIZ_SRV_URL",Util.getWebServerDomainWithContextPath2(request));
		ajaxLinkReqParam.put("_LOGIN_SRV_URL",PlatformContext.getAppDefination().getLoginSrvURL());
		ajaxLinkReqParam.put("APP_ID",PlatformContext.getAppDefination().getAppId());
		
		app.put("_AJAX_LOGIN_PAGE_JS_URL",PlatformContext.getAppDefination().getLoginSrvURL()+"/SSO/AjaxLoginPageAction");
		app.put("_AJAX_LINK_REQ_PARAM",Util.encodeMapToString(ajaxLinkReqParam));
		
		AjaxResponse rsp = new AjaxResponse();
		rsp.setCode(1);
		// The return object is the map itself, so the client reads each value by its key.
		rsp.setReturnObject(app);
		
		AjaxUtil.returnAjax(request, response, rsp, encode);

	}

}
