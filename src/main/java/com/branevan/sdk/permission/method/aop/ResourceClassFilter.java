/*
 * Class half of the pointcut, deciding which classes are considered before any single method is
 * matched.
 */
package com.branevan.sdk.permission.method.aop;

import com.branevan.sdk.permission.method.Resource;

import java.lang.reflect.Method;

import org.springframework.aop.ClassFilter;

/**
 * 跳过框架、容器和SDK自身的类以及final类，只匹配含有@Resource方法的类
 */
public class ResourceClassFilter implements ClassFilter {

		@Override
	public boolean matches(Class<?> clazz) {
		
		// Name prefixes exclude library, container and SDK packages, so none of their classes is
		// ever advised.
		if(clazz.getName().startsWith("org.") || clazz.getName().startsWith("net.")
				|| clazz.getName().startsWith("com.weblogic.") || clazz.getName().startsWith("com.oracle.")
				|| clazz.getName().startsWith("com.branevan.sdk")){
			return false;
		}
		
		if((clazz.getModifiers() & java.lang.reflect.Modifier.FINAL) > 0){
			return false;
		}
		
		// getMethods sees only public methods, inherited ones included, so a class whose only
		// @Resource is on a non-public method is not matched.
		for(Method method:clazz.getMethods()){
			if(method.getAnnotation(Resource.class) != null){
				return true;
			}
		}
		
		return false;
			
	}

}
