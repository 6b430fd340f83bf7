/*
 * Acts as the last link of a plugin filter chain: it marks paths under "/CacheableResource/" as
 * cacheable for 315360000 seconds (3650 days), then passes the request to the `FilterChain` stored
 * in this thread's request data.
 */
package com.branevan.sdk.platform.comm;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * 默认的FilterChain 实现，为可缓存资源设置缓存头后，交给请求上下文中保存的FilterChain 继续执行
 */

public class DefaultFilterChainImpl implements FilterChain {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
		// The cast assumes an HTTP request; a servlet path without the exact "/CacheableResource/"
		// prefix gets no cache header.
		String path=((HttpServletRequest)request).getServletPath();
		if(path.startsWith("/CacheableResource/")){
			((HttpServletResponse)response).setHeader("Cache-Control", "max-age=315360000");
		}
		// A `FilterChain` must already be stored under `FilterChain.class` in this thread's
		// request map; if either the map or the entry is missing, the next call throws
		// `NullPointerException`.
		FilterChain chain = (FilterChain) PlatformContextInternal.getHttpReuestThreadContextData()
				.get(FilterChain.class);
		chain.doFilter(request, response);
	}

}
