/*
 * Pointcut that combines the repository class filter with the public-method matcher. Spring
 * applies the class filter first and consults the matcher only for classes the filter accepts.
 */
package com.branevan.sdk.monitor.repository.method.aop;

import org.springframework.aop.ClassFilter;
import org.springframework.aop.MethodMatcher;
import org.springframework.aop.Pointcut;

public class RepositoryPointcut implements Pointcut {
	RepositoryClassFilter classFilter = new RepositoryClassFilter();
	RepositoryMethodMatcher methodMatcher = new RepositoryMethodMatcher();

	@Override
	public ClassFilter getClassFilter() {
		return this.classFilter;
	}

	@Override
	public MethodMatcher getMethodMatcher() {
		return this.methodMatcher;
	}

}
