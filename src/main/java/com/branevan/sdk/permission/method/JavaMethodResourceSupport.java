/*
 * Plugs the resource permission check into Spring AOP as a single advisor. The pointcut picks
 * which methods are advised, and the interceptor runs the check around each call to them.
 */
package com.branevan.sdk.permission.method;

import com.branevan.sdk.permission.method.aop.ResourcePointcut;
import com.branevan.sdk.permission.method.interceptor.ResourceMethodInterceptor;

import org.aopalliance.aop.Advice;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;

public class JavaMethodResourceSupport extends AbstractPointcutAdvisor {

	private static final Logger logger = LoggerFactory.getLogger(JavaMethodResourceSupport.class);
	/**
	 * Each advisor owns one pointcut and one interceptor, so the interceptor's annotation cache
	 * lives as long as the advisor.
	 */
	private ResourcePointcut pointCut = new ResourcePointcut();
	private ResourceMethodInterceptor advice = new ResourceMethodInterceptor();
	

	@Override
	public Pointcut getPointcut() {
		return pointCut;
	}

	@Override
	public Advice getAdvice() {
		return advice;
	}
}
