/*
 * Query subtype that adds no fields beyond its serial version id.
 */
package com.branevan.sdk.um.query;

public class AppSetQuery extends Query{
	private static final long serialVersionUID = 1L;
}
