/*
 * Plain holder pairing a reflected Method with the object it runs on. publishJsonFunction fills
 * both fields, and invoke calls the method on that target.
 */
package com.branevan.sdk.rpc.java.skeleton;

import java.lang.reflect.Method;

/**
 * A published method together with the bean it is invoked on.
 */
public class ServiceMethodSkeleton {
	private Method method;
	private Object target;

	public Method getMethod() {
		return method;
	}
	public void setMethod(Method method) {
		this.method = method;
	}
	public Object getTarget() {
		return target;
	}
	public void setTarget(Object target) {
		this.target = target;
	}
}
