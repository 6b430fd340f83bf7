/*
 * Serializable base type with no fields of its own, shared by the account bind request types.
 */
package com.branevan.sdk.login.bind;

import java.io.Serializable;

/**
 * Base of the account bind requests; subclasses add the agent, customer or employee number.
 */
public class BindAccountEntityReq implements Serializable{

	private static final long serialVersionUID = 1L;
}
