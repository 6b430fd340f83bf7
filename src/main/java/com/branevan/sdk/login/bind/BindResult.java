/*
 * Serializable result of an account bind call; it declares no fields.
 */
package com.branevan.sdk.login.bind;

import java.io.Serializable;

/**
 * Result of an AccountBindService call.
 */
public class BindResult implements Serializable{

	private static final long serialVersionUID = 1L;
}
