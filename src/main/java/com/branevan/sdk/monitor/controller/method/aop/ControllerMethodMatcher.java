/*
 * Selects the methods to intercept within accepted classes, using only static annotation and
 * modifier checks.
 */
package com.branevan.sdk.monitor.controller.method.aop;

import com.branevan.sdk.rpc.json.JsBean;

import java.lang.reflect.Method;

import javassist.Modifier;

import org.springframework.aop.MethodMatcher;
import org.springframework.web.bind.annotation.RequestMapping;

public class ControllerMethodMatcher implements MethodMatcher{

	@Override
	public boolean isRuntime() {
		return false;
	}

	@Override
	public boolean matches(Method method, Class<?> cls) {
		
		//方法上有@RequestMapping 照方放行
		if(method.getAnnotation(RequestMapping.class) != null){
			return true;
		}
		// A class-level @RequestMapping accepts every method of the declaring class, including
		// non-public ones; the check uses the declaring class, not cls.
		if(method.getDeclaringClass().getAnnotation(RequestMapping.class) != null){
			return true;
		}
		//如是JsBean 所有public方法都需要过这关
		if(method.getDeclaringClass().getAnnotation(JsBean.class) != null){
			// JsBean classes accept only their public methods.
			return Modifier.isPublic(method.getModifiers());
		}
		
		return false;
	}

	@Override
	public boolean matches(Method method, Class<?> cls, Object[] args) {
		return true;
	}

}
