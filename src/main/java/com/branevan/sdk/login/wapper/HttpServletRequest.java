/*
 * Wraps a request of a logged-in user so that identity queries return the platform Principal and
 * every parameter read goes through one lazily copied HashMap. getParameter, getParameterValues
 * and getParameterNames all read that map, so changes made through getParameterMap show up in each
 * of them.
 */
package com.branevan.sdk.login.wapper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request of a logged-in user: reports the platform Principal as the remote user, and keeps a
 * mutable copy of the parameters so that saved parameters can be restored into it.
 */
public class HttpServletRequest extends HttpServletRequestWrapper{

	private Map<String, String[]> parameterMap;

	public HttpServletRequest(javax.servlet.http.HttpServletRequest request) {
		super(request);
	}

	@Override
	public java.security.Principal getUserPrincipal() {
		// A new Principal is made on each call; getRemoteUser returns its name.
		return new Principal();
	}

	@Override
	public String getRemoteUser() {
		return getUserPrincipal().getName();
	}

	/**
	 * Copied from the wrapped request on first use, so the body is not read before it is needed.
	 */
	@Override
	public Map<String, String[]> getParameterMap() {
		if(parameterMap == null) {
			// The copy keeps the wrapped request's own map, which may be read-only, from ever
			// changing; the String[] values are shared, not copied.
			parameterMap = new HashMap<String, String[]>(super.getParameterMap());
		}
		return parameterMap;
	}

	@Override
	public String getParameter(String name) {
		String[] values = getParameterMap().get(name);
		// An empty array is treated like a missing name and gives null.
		return (values == null || values.length == 0) ? null : values[0];
	}

	@Override
	public String[] getParameterValues(String name) {
		return getParameterMap().get(name);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(getParameterMap().keySet());
	}
}
