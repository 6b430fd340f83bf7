/*
 * Wraps a servlet request so that it reports a fixed servlet path and takes its path info from the
 * wrapped request's real servlet path.
 */
package com.branevan.sdk.rpc.ws;

import javax.servlet.http.HttpServletRequestWrapper;

public class HttpServletRequest extends HttpServletRequestWrapper{

	public HttpServletRequest(javax.servlet.http.HttpServletRequest request) {
		super(request);
	}
	
	public String getServletPath() {
		return "/WebService";
	}
	
	/**
	 * For a wrapped servlet path of /WebService/orders, this drops the first 11 characters and
	 * returns /orders.
	 */
	public String getPathInfo() {
		String s = super.getServletPath();
		return s.substring("/WebService".length());
	}
	
}
