/*
 * Writes a small HTML page whose script calls _AJAX_LOGIN_SUCESS on the parent window and passes
 * the parent's defaultAjaxOptionToDbIndex. It depends on being loaded inside a frame: at the top
 * level, window.parent is the page itself.
 */
package com.branevan.sdk.login.cmd;

import com.branevan.sdk.platform.PlatformContext;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ajax还原用户登陆状态
 *
 */
public class JumpAjaxRecover implements Command {

	@Override
	public void execute(HttpServletRequest request,	HttpServletResponse response) throws IOException,ServletException {
		
		response.setHeader("Cache-Control","no-store");
		response.setHeader("Pragma","no-cache");
		response.setDateHeader("Expires",0);

		String encode = PlatformContext.getAppDefination().getAppEncode();
		// The content type carries the charset, and the character encoding is set too, so the
		// writer uses the app encoding.
		response.setContentType("text/html; charset="+encode);
		response.setCharacterEncoding(encode);
		
	
		response.getWriter().print("<script>\r\n");
	
		response.getWriter().print(" window.parent._AJAX_LOGIN_SUCESS(window.parent.defaultAjaxOptionToDbIndex);  \r\n");

		response.getWriter().print("</script>\r\n");
	
		// Flushing commits the headers and the script to the client.
		response.getWriter().flush();
		
	}

}
