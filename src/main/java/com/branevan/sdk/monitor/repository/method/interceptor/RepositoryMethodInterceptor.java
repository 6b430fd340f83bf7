/*
 * Times each intercepted repository call and records it in the current statistics bucket. It
 * records a request before the call, then either a success with elapsed milliseconds or a failure
 * with elapsed milliseconds before rethrowing. Bean name and method id are computed once per
 * Method and cached. The bucket is looked up again for each record, so a rotation during a call
 * can put the request and its response in different buckets.
 */
package com.branevan.sdk.monitor.repository.method.interceptor;

import com.branevan.sdk.monitor.comm.BeanMethod;
import com.branevan.sdk.monitor.util.ShortNameCache;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.rpc.RpcContextImpl;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.stereotype.Repository;

public class RepositoryMethodInterceptor implements MethodInterceptor{

	private ConcurrentHashMap<Method,BeanMethod> cache=new ConcurrentHashMap<Method, BeanMethod>();
	@Override
	public Object invoke(MethodInvocation invoke) throws Throwable {
		BeanMethod beanMethod = getBeanMethod(invoke.getMethod());
		// The start time is taken before the request is recorded, so that bookkeeping is included
		// in the elapsed milliseconds.
		long s = System.currentTimeMillis();
		try {
			PlatformContextInternal.getMonitorContext()
					.getRepositoryMonitorUnit()
					.getCurrentRepositoryMonitorData()
					.getBeanMethodReqRspMonitorElement(
							beanMethod.getBeanName(), beanMethod.getMethodId())
					.addRequest();
			Object v = invoke.proceed();
			PlatformContextInternal.getMonitorContext()
					.getRepositoryMonitorUnit()
					.getCurrentRepositoryMonitorData()
					.getBeanMethodReqRspMonitorElement(
							beanMethod.getBeanName(), beanMethod.getMethodId())
					.addSucessResponse(System.currentTimeMillis() - s);
			return v;
		}catch (Throwable e){
			PlatformContextInternal.getMonitorContext()
					.getRepositoryMonitorUnit()
					.getCurrentRepositoryMonitorData()
					.getBeanMethodReqRspMonitorElement(
							beanMethod.getBeanName(), beanMethod.getMethodId())
					.addFailResponse(System.currentTimeMillis() - s);
			throw e;
		}
	}
/**
 * Builds the BeanMethod while holding a lock on the Method object and re-checks the cache inside
 * it, so concurrent first calls share one instance.
 */
public BeanMethod getBeanMethod(Method method){
		BeanMethod beanMethod = cache.get(method);
		if(beanMethod == null){
			synchronized(method){
				beanMethod = cache.get(method);
				if(beanMethod == null){
					beanMethod = new BeanMethod();
					Repository c = method.getDeclaringClass().getAnnotation(Repository.class);
					// The bean name is the @Repository value when non-empty, otherwise the
					// declaring class's full name; e.g. @Repository("userDao") gives "userDao",
					// while a method declared in an unannotated superclass gets that superclass's
					// name.
					if(c != null && c.value() != null && c.value().length() > 0){
						beanMethod.setBeanName(c.value());
					}else{
						beanMethod.setBeanName(method.getDeclaringClass().getName());
					}
					// Also stores a short form of the signature in ShortNameCache, keyed by the
					// same full signature used as the method id.
					ShortNameCache.getMethodIdShortName().put(
							RpcContextImpl.generateMethodSignature(method),
							RpcContextImpl.generateMethodSignatureForShortName(method)
							);
					beanMethod.setMethodId(RpcContextImpl.generateMethodSignature(method));
					cache.put(method, beanMethod);
				}
			}
		}
		return beanMethod;
	}	
}
