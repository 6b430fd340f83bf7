/*
 * Serializable result type, with no fields of its own, for binding a native app user.
 */
package com.branevan.sdk.login.bind;

import java.io.Serializable;

/**
 * Result of UMAppUserBinder.bindAppNativeUser.
 */
public class BindAppNativeUserResult implements Serializable{

	private static final long serialVersionUID = 1L;
}
