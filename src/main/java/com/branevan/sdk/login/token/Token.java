/*
 * Captures a snapshot of an incoming servlet request under a random UUID. It holds the full URL,
 * the URL without its query string, the client IP, the HTTP method and the parameters, all read
 * once in the constructor.
 */
package com.branevan.sdk.login.token;

import com.branevan.sdk.comm.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

public class Token {

	private String tokenId;
	private String clientIp;
	private String requsetUrl;
	private String requestUrlWithoutQueryStr;
	private String httpMethod;
	private Map requestParamters = new HashMap();

	/**
	 * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
	 */
	static private long tokenLifeTime = 1000 * 60 * 5;

	public Token(HttpServletRequest reqest) {
		this.tokenId = UUID.randomUUID().toString();
		requsetUrl = Util.getRequestFullURL(reqest);
		requestUrlWithoutQueryStr = Util.getRequestURLWithoutQueryStr(reqest);
		this.clientIp = Util.getClientIp(reqest);
		// Entries are copied into this token's own HashMap, but the String[] values are shared
		// with the request's map, not cloned.
		requestParamters.putAll(reqest.getParameterMap());
		httpMethod = reqest.getMethod();
	}

	public String getRequsetUrl() {
		return requsetUrl;
	}

	public void setRequestUrl(String requsetUrl) {
		this.requsetUrl = requsetUrl;
	}

	public String getToken() {
		return tokenId;
	}

	public Map getRequestParamters() {
		return requestParamters;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public String getRequestUrlWithoutQueryStr() {
		return requestUrlWithoutQueryStr;
	}
}
