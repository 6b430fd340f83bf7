/*
 * Empty Serializable base; each subclass adds only its own fields.
 */
package com.branevan.sdk.um.query;

import java.io.Serializable;

/**
 * Base of every request sent to the UM query service.
 */
public class Query implements Serializable{
	private static final long serialVersionUID = 1L;
}
