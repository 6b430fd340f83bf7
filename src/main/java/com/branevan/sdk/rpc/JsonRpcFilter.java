/*
 * Servlet filter that sends the browser stub calls, which carry that header, to
 * JsonRpcSkeleton.invoke and passes every other request on unchanged; init and destroy hold no
 * state.
 */
package com.branevan.sdk.rpc;

import com.branevan.sdk.rpc.json.JsonRpcSkeleton;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers requests with header X_RPC: JSON through JsonRpcSkeleton; all others go down the chain.
 */
public class JsonRpcFilter implements Filter {

	public JsonRpcFilter() {
	}

	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// Comparing from the constant side makes a missing header simply false. The match is
		// exact, so "json" goes down the chain, and an answered call never reaches later filters.
		if ("JSON".equals(((HttpServletRequest) request).getHeader("X_RPC"))) {
			JsonRpcSkeleton.invoke((HttpServletRequest) request, (HttpServletResponse) response);
		} else {
			chain.doFilter(request, response);
		}
	}

	public void init(FilterConfig fConfig) throws ServletException {

	}
}
