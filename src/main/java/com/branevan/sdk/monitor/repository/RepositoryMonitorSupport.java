/*
 * Spring AOP advisor that pairs the repository pointcut with the timing interceptor, so public
 * methods of matching @Repository classes are wrapped by RepositoryMethodInterceptor. Each advisor
 * instance creates its own pointcut and interceptor, and with them its own method cache.
 */
package com.branevan.sdk.monitor.repository;

import com.branevan.sdk.monitor.repository.method.aop.RepositoryPointcut;
import com.branevan.sdk.monitor.repository.method.interceptor.RepositoryMethodInterceptor;

import org.aopalliance.aop.Advice;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;

public class RepositoryMonitorSupport extends AbstractPointcutAdvisor{
	private static final Logger logger = LoggerFactory.getLogger(RepositoryMonitorSupport.class);
	private RepositoryPointcut pointCut = new RepositoryPointcut();
	private RepositoryMethodInterceptor advice = new RepositoryMethodInterceptor();
	@Override
	public Pointcut getPointcut() {
		return pointCut;
	}

	@Override
	public Advice getAdvice() {
		return advice;
	}
}
