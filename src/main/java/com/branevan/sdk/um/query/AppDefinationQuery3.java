/*
 * Query subclass holding one string field, context, which is null until set.
 */
package com.branevan.sdk.um.query;

/**
 * Fallback lookup of an app definition by context path alone.
 */
public class AppDefinationQuery3 extends Query{
	
	private static final long serialVersionUID = 1L;
	private String context;
	
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
}
