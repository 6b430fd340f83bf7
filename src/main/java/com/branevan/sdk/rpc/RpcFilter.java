/*
 * Routes incoming HTTP requests to RPC handlers by the X_RPC header. Without that header, paths
 * starting with "/WebService" go to WebServiceSkeleton and all others continue down the chain.
 * "JSON_STUB" serves a bean or function stub chosen by the last two URL segments, or sends 404.
 * "JAVA" goes to JavaRpcSkeleton unless InvokeUrlDirect is "Y", and any other header value passes
 * through. Every matched RPC branch first records _REQUEST_TYPE in the platform request context.
 */
package com.branevan.sdk.rpc;

import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.rpc.java.skeleton.JavaRpcSkeleton;
import com.branevan.sdk.rpc.json.JsonRpcSkeleton;
import com.branevan.sdk.rpc.ws.WebServiceSkeleton;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RpcFilter implements Filter {

	private Logger logger = LoggerFactory.getLogger(RpcFilter.class);

	public RpcFilter() {
	}

	public void destroy() {
		
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		String xrpc = ((HttpServletRequest) request).getHeader("X_RPC");
		if (xrpc == null) {
			String servletPath = ((HttpServletRequest) request).getServletPath();
			String pathInfo = ((HttpServletRequest) request).getPathInfo();
			// getPathInfo may be null, giving for example "/WebServicenull", which still matches
			// the prefix; a servlet path such as "/WebServiceX" also matches, because the test is
			// on the string.
			String reqPath = servletPath+pathInfo;
			if(reqPath.startsWith("/WebService")){
				PlatformContext.putHttpRequestContext("_REQUEST_TYPE", "WEB_SERVICE");
				WebServiceSkeleton.invoke((HttpServletRequest) request,
						(HttpServletResponse) response);
			}else{
				chain.doFilter(request, response);
			}
		}
		else{
			if ("JSON_STUB".equals(xrpc)) {
				PlatformContext.putHttpRequestContext("_REQUEST_TYPE", "JSON_GET_STUB");
				String url = ((HttpServletRequest) request).getRequestURL().toString();
				// Example: ".../ctx/JsonBeanStub/orders" splits so that the last two parts are
				// "JsonBeanStub" and "orders", and "orders" names the bean.
				String[] parts = url.split("/");
				if ("JsonBeanStub".equals(parts[parts.length - 2])) {
					JsonRpcSkeleton.getBeanJsonStub(parts[parts.length - 1],
							(HttpServletResponse) response, (HttpServletRequest)request);
				} else if ("JsonFunctionStub".equals(parts[parts.length - 2])) {
					JsonRpcSkeleton.getFunctionJsonStub(parts[parts.length - 1],
							(HttpServletResponse) response, (HttpServletRequest)request);
				}else{
					((HttpServletResponse)response).sendError(404);
				}
			} else if ("JAVA".equals(xrpc)) {
				PlatformContext.putHttpRequestContext("_REQUEST_TYPE", "JAVA_RPC");
				try {		
					// A direct request still continues down the chain, although _REQUEST_TYPE is
					// already JAVA_RPC.
					if("Y".equals(((HttpServletRequest) request).getHeader("InvokeUrlDirect"))){
						chain.doFilter(request, response);
					}
					else{
						JavaRpcSkeleton
								.invoke((HttpServletRequest) request,
										(HttpServletResponse) response);
					}
				} catch (Throwable e) {
					// Failures from either the chain or the skeleton are logged once, then
					// rethrown wrapped in a ServletException.
					logger.error("JavaRpc Error",e);
					throw new ServletException(e);
				}
			} else {
				chain.doFilter(request, response);
			}
		}
	}

	public void init(FilterConfig fConfig) throws ServletException {
		
	}

}
