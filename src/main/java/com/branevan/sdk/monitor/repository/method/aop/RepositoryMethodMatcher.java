/*
 * Static method matcher that accepts every public method of a class the class filter passed.
 * Because isRuntime returns false, Spring does not consult the three-argument matches.
 */
package com.branevan.sdk.monitor.repository.method.aop;

import java.lang.reflect.Method;

import javassist.Modifier;

import org.springframework.aop.MethodMatcher;

public class RepositoryMethodMatcher implements MethodMatcher {

	@Override
	public boolean isRuntime() {
		return false;
	}

	@Override
	public boolean matches(Method method, Class<?> cls) {
		return Modifier.isPublic(method.getModifiers());
	}

	@Override
	public boolean matches(Method method, Class<?> cls, Object[] args) {
		return true;
	}

}
