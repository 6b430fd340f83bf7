/*
 * Holds a bean and a reflected no-argument method; getDefination calls that method and casts its
 * result to Defination.
 */
package com.branevan.sdk.dbivk;

import java.lang.reflect.Method;

/**
 * Gets a Defination from a @DBInvokeProcessorDefination-annotated no-argument method; it may
 * return null.
 */
public class DefinationMethodFactory {
	private Method method;
	private Object target;

	public Defination getDefination() {
		try {
			return (Defination) method.invoke(target);
		} catch (Exception e) {
			// Wraps reflection failures, the handler's own exception and a ClassCastException for
			// a wrong return type alike.
			throw new RuntimeException(e);
		}
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public void setTarget(Object target) {
		this.target = target;
	}
}
