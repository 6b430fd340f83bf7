/*
 * Kaptcha captcha servlet that lets the library write the image, then flushes and closes the
 * response output stream so the reply is complete.
 */
package com.branevan.sdk.comm;

import com.google.code.kaptcha.servlet.KaptchaServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Kaptcha extends KaptchaServlet {

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		super.service(req, resp);
		resp.getOutputStream().flush();
		resp.getOutputStream().close();
	}

	private static final long serialVersionUID = 1L;
}
