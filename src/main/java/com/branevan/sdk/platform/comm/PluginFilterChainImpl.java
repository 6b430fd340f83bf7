/*
 * Links filters into a chain: each node calls its filter with the next node as that filter's
 * chain, so nodes built back to front from a terminal chain run their filters in order.
 */
package com.branevan.sdk.platform.comm;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 
 * 代理某一个Filter 为FilterChain节点
 *
 */

public class PluginFilterChainImpl implements FilterChain {
	private Filter filter; 
	private FilterChain next; 
	
	public PluginFilterChainImpl(Filter filter,FilterChain next){
		this.filter=filter;
		this.next=next;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
		
		// The filter alone decides whether to continue by calling `next`; if it returns without
		// doing so, every later node is skipped.
		filter.doFilter(request, response, next);
		
	}

	
}
