/*
 * Method half of the pointcut: a static match on @Resource that Spring decides once per method,
 * never against call arguments.
 */
package com.branevan.sdk.permission.method.aop;

import com.branevan.sdk.permission.method.Resource;

import java.lang.reflect.Method;

import org.springframework.aop.MethodMatcher;

public class ResourceMethodMatcher implements MethodMatcher{

	@Override
	public boolean isRuntime() {
		
		// Returning false means the three-argument matches is not consulted, so the static result
		// alone decides advising.
		return false;
	}

	@Override
	public boolean matches(Method method, Class<?> targetClass) {
		if(method.getAnnotation(Resource.class) != null){
			return true;
		}
		else if (method.getDeclaringClass().getAnnotation(Resource.class) != null) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean matches(Method method, Class<?> targetClass, Object[] args) {
		return true;
	}

}
