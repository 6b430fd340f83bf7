/*
 * Combines ControllerClassFilter and ControllerMethodMatcher into one Pointcut: a method is
 * advised only if its class passes the filter and the method passes the matcher.
 */
package com.branevan.sdk.monitor.controller.method.aop;

import org.springframework.aop.ClassFilter;
import org.springframework.aop.MethodMatcher;
import org.springframework.aop.Pointcut;

public class ControllerPointcut implements Pointcut{

	ControllerClassFilter classFilter = new ControllerClassFilter();
	ControllerMethodMatcher methodMatcher = new ControllerMethodMatcher();
	
	@Override
	public ClassFilter getClassFilter() {
		return classFilter;
	}

	@Override
	public MethodMatcher getMethodMatcher() {
		return methodMatcher;
	}

}
