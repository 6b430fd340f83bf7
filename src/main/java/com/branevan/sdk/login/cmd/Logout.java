/*
 * Handles a logout request: marks the reply as not cacheable, delegates the logout itself to
 * LogoutPage, and only when JSON or JSONP is asked for writes a successful AjaxResponse in the
 * app's encoding.
 */
package com.branevan.sdk.login.cmd;

import com.branevan.sdk.comm.ajax.AjaxResponse;
import com.branevan.sdk.comm.ajax.AjaxUtil;
import com.branevan.sdk.platform.PlatformContext;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Logs out of this server without a redirect: deletes the _USTK cookie and clears the session.
 * With format=json or a callback it answers a JSONP AjaxResponse; otherwise the body stays empty.
 */
public class Logout implements Command {

	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// Set before anything is written, because headers can no longer change once the response
		// is committed.
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Pragma","no-cache");
		response.setDateHeader("Expires",0);

		LogoutPage.logout(request, response);

		// Any callback parameter, even an empty one, selects the JSON reply.
		if("json".equals(request.getParameter("format")) || request.getParameter("callback")!=null){
			AjaxResponse rsp = new AjaxResponse();
			rsp.setStatus(true);
			AjaxUtil.returnAjax(request, response, rsp, PlatformContext.getAppDefination().getAppEncode());
		}
	}

}
