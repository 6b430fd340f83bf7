/*
 * Pairs the class filter and method matcher into the pointcut the advisor returns; a method is
 * advised only when its class passes the filter and the method itself matches.
 */
package com.branevan.sdk.permission.method.aop;

import org.springframework.aop.ClassFilter;
import org.springframework.aop.MethodMatcher;
import org.springframework.aop.Pointcut;

public class ResourcePointcut implements Pointcut{
	

	ResourceClassFilter classFilter = new ResourceClassFilter();
	ResourceMethodMatcher methodMatcher = new ResourceMethodMatcher();

	@Override
	public ClassFilter getClassFilter() {
		return this.classFilter;
	}

	@Override
	public MethodMatcher getMethodMatcher() {
		return this.methodMatcher;
	}


}
