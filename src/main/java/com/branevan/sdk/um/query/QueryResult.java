/*
 * Empty Serializable base; each answer subclass adds just its own fields.
 */
package com.branevan.sdk.um.query;

import java.io.Serializable;

/**
 * Base of every answer from the UM query service. Callers cast it to the subclass paired with
 * the query they sent.
 */
public class QueryResult implements Serializable{
	private static final long serialVersionUID = 1L;
}
