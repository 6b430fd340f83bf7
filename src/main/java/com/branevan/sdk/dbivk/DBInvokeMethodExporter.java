/*
 * Scans a bean for methods annotated with DBInvokeMethod or DBInvokeProcessorDefination and
 * registers each with the context from PlatformContext.getDBInvokeContext(). A DBInvokeMethod
 * becomes a DefaultDBInvokeProcessorMethod holding target and method, and a
 * DBInvokeProcessorDefination becomes a DefinationMethodFactory. Spring AOP proxies are unwrapped,
 * so the target's annotations are seen while calls still go through the proxy where it declares
 * the method.
 */
package com.branevan.sdk.dbivk;

import com.branevan.sdk.dbivk.spi.DBInvokeMethod;
import com.branevan.sdk.dbivk.spi.DBInvokeProcessorDefination;
import com.branevan.sdk.platform.PlatformContext;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.Advised;

public class DBInvokeMethodExporter {

	private static Logger logger = LoggerFactory.getLogger(DBInvokeMethodExporter.class);
	/**
	 * Guards every use of Advised: without that class on the classpath, evaluating bean instanceof
	 * Advised would fail with NoClassDefFoundError.
	 */
	boolean supportSpring = false;

	public DBInvokeMethodExporter() {
		try {
			Class.forName("org.springframework.aop.framework.Advised");
			supportSpring = true;
		} catch (Throwable e) {
			// Spring AOP not on the classpath
		}
	}

	public void export(Object bean) {
		if (supportSpring) {
			if (bean instanceof Advised) {
				// Proxied bean: annotations are read from the target class, methods are resolved on the proxy;
				// one the proxy does not declare (not on its interfaces, private or final) is called on the target
				try {
					Advised adv = (Advised) bean;
					Object target = adv.getTargetSource().getTarget();
					// getDeclaredMethods covers only the target's own class, private methods
					// included, but not inherited ones.
					for (Method method : target.getClass().getDeclaredMethods()) {
						Object callee = bean;
						Method calleeMethod;
						try {
							calleeMethod = bean.getClass().getDeclaredMethod(method.getName(), method.getParameterTypes());
						} catch (NoSuchMethodException e) {
							callee = target;
							calleeMethod = method;
							calleeMethod.setAccessible(true);
						}

						DBInvokeMethod dbInvokeMethod = method.getAnnotation(DBInvokeMethod.class);
						if (dbInvokeMethod != null) {
							DefaultDBInvokeProcessorMethod m = new DefaultDBInvokeProcessorMethod();
							m.setProcessorId(dbInvokeMethod.processorId());
							m.setProcessorType(dbInvokeMethod.processorType());
							m.setMethod(dbInvokeMethod.method());
							m.setTarget(callee);
							m.setTargetMethod(calleeMethod);
							// Stored under processorId|processorType|method, so a later method
							// with the same three values replaces this one.
							PlatformContext.getDBInvokeContext().register(m);
						}

						DBInvokeProcessorDefination defination = method.getAnnotation(DBInvokeProcessorDefination.class);
						if (defination != null) {
							DefinationMethodFactory d = new DefinationMethodFactory();
							d.setMethod(calleeMethod);
							d.setTarget(callee);
							PlatformContext.getDBInvokeContext().register(d);
						}
					}
				} catch (Throwable e) {
					// Any failure, including getTarget, aborts the export as a RuntimeException,
					// and methods registered before it stay registered.
					throw new RuntimeException(e);
				}
			} else {
				// getMethods returns only public methods, inherited ones included, so non-public
				// annotated methods of an unproxied bean are not registered.
				for (Method method : bean.getClass().getMethods()) {
					DBInvokeMethod dbInvokeMethod = method.getAnnotation(DBInvokeMethod.class);
					if (dbInvokeMethod != null) {
						DefaultDBInvokeProcessorMethod m = new DefaultDBInvokeProcessorMethod();
						m.setProcessorId(dbInvokeMethod.processorId());
						m.setProcessorType(dbInvokeMethod.processorType());
						m.setMethod(dbInvokeMethod.method());
						m.setTarget(bean);
						m.setTargetMethod(method);
						PlatformContext.getDBInvokeContext().register(m);
					}

					DBInvokeProcessorDefination defination = method.getAnnotation(DBInvokeProcessorDefination.class);
					if (defination != null) {
						DefinationMethodFactory d = new DefinationMethodFactory();
						d.setMethod(method);
						d.setTarget(bean);
						PlatformContext.getDBInvokeContext().register(d);
					}
				}

			}
		} else {
			// Same scan as the unproxied Spring case, used when Spring AOP is absent.
			for (Method method : bean.getClass().getMethods()) {
				DBInvokeMethod dbInvokeMethod = method.getAnnotation(DBInvokeMethod.class);
				if (dbInvokeMethod != null) {
					DefaultDBInvokeProcessorMethod m = new DefaultDBInvokeProcessorMethod();
					m.setProcessorId(dbInvokeMethod.processorId());
					m.setProcessorType(dbInvokeMethod.processorType());
					m.setMethod(dbInvokeMethod.method());
					m.setTarget(bean);
					m.setTargetMethod(method);
					PlatformContext.getDBInvokeContext().register(m);
				}

				DBInvokeProcessorDefination defination = method.getAnnotation(DBInvokeProcessorDefination.class);
				if (defination != null) {
					DefinationMethodFactory d = new DefinationMethodFactory();
					d.setMethod(method);
					d.setTarget(bean);
					PlatformContext.getDBInvokeContext().register(d);
				}
			}

		}
	}

}
