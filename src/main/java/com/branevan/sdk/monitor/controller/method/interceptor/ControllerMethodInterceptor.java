/*
 * Wraps each intercepted controller method call to record one request, then one success or one
 * failure with its elapsed milliseconds, in the current controller monitor data under a bean name
 * and a method id. getBeanMethod derives those two keys and the browser no-cache flag once per
 * reflected Method and caches them, before the timed section starts.
 */
package com.branevan.sdk.monitor.controller.method.interceptor;

import com.branevan.sdk.monitor.comm.BeanMethod;
import com.branevan.sdk.monitor.util.ShortNameCache;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.comm.BrowserNoCache;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.rpc.RpcContextImpl;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.stereotype.Controller;

public class ControllerMethodInterceptor implements MethodInterceptor {
	private ConcurrentHashMap<Method, BeanMethod> cache = new ConcurrentHashMap<Method, BeanMethod>();

	public Object invoke(MethodInvocation invoke) throws Throwable {

		BeanMethod beanMethod = getBeanMethod(invoke.getMethod());

		// Taken before the request is counted and before no-cache marking, so both are included in
		// the recorded cost; e.g. a start of 1000 and a return at 1250 records 250.
		long startTime = System.currentTimeMillis();
		try {

			PlatformContextInternal.getMonitorContext().getControllerMonitorUnit().getCurrentControllerMonitorData()
					.getBeanMethodReqRspMonitorElement(beanMethod.getBeanName(), beanMethod.getMethodId())
					.addRequest();

			if (beanMethod.isWebNoCache()) {
				PlatformContext.markHttpResponseNoCache();
			}
			Object result = invoke.proceed();
			// The monitor element is looked up again after proceed rather than reused, so the
			// response lands in whatever controller data is current at that moment.
			PlatformContextInternal.getMonitorContext().getControllerMonitorUnit().getCurrentControllerMonitorData()
					.getBeanMethodReqRspMonitorElement(beanMethod.getBeanName(), beanMethod.getMethodId())
					.addSucessResponse(System.currentTimeMillis() - startTime);
			return result;
		} catch (Throwable e) {
			PlatformContextInternal.getMonitorContext().getControllerMonitorUnit().getCurrentControllerMonitorData()
					.getBeanMethodReqRspMonitorElement(beanMethod.getBeanName(), beanMethod.getMethodId())
					.addFailResponse(System.currentTimeMillis() - startTime);
			// The same throwable is rethrown after the failure is recorded, so callers see the
			// exception unchanged.
			throw e;
		}

	}

	public BeanMethod getBeanMethod(Method method) {
		BeanMethod beanMethod = cache.get(method);
		if (beanMethod == null) {
			// Double-checked: the lock on the Method is only taken on a cache miss, and the second
			// lookup keeps two threads from building the entry twice.
			synchronized (method) {
				beanMethod = cache.get(method);
				if (beanMethod == null) {
					beanMethod = new BeanMethod();
					Controller controller = method.getDeclaringClass().getAnnotation(Controller.class);
					// No Controller (a JsBean) or an empty value falls back to the declaring class's full name.
					if (controller != null && controller.value() != null && controller.value().length() > 0) {
						beanMethod.setBeanName(controller.value());
					} else {
						beanMethod.setBeanName(method.getDeclaringClass().getName());
					}

					// The short-name mapping is registered before the entry is cached, so it
					// already exists whenever a cached BeanMethod is returned.
					ShortNameCache.getMethodIdShortName().put(RpcContextImpl.generateMethodSignature(method),
							RpcContextImpl.generateMethodSignatureForShortName(method));
					beanMethod.setMethodId(RpcContextImpl.generateMethodSignature(method));

					BrowserNoCache bnc = method.getAnnotation(BrowserNoCache.class);
					if (bnc != null && bnc.enableNoCache()) {
						beanMethod.setWebNoCache(bnc.enableNoCache());
					}

					cache.put(method, beanMethod);
				}
			}
		}
		return beanMethod;
	}
}
