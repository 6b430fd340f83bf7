/*
 * Spring advisor that pairs ControllerPointcut with ControllerMethodInterceptor: once registered,
 * Spring proxies the classes the pointcut accepts and sends their matching method calls through
 * the interceptor.
 */
package com.branevan.sdk.monitor.controller;

import com.branevan.sdk.monitor.controller.method.aop.ControllerPointcut;
import com.branevan.sdk.monitor.controller.method.interceptor.ControllerMethodInterceptor;

import org.aopalliance.aop.Advice;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;

public class ControllerMonitorSupport extends AbstractPointcutAdvisor{
	
	private static final Logger logger = LoggerFactory.getLogger(ControllerMonitorSupport.class) ;

	private ControllerPointcut pointCut = new ControllerPointcut();
	private ControllerMethodInterceptor advice = new ControllerMethodInterceptor();
	
	@Override
	public Pointcut getPointcut() {
		return pointCut;
	}

	@Override
	public Advice getAdvice() {
		return advice;
	}
}
