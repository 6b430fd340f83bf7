/*
 * Decides which classes get monitored: only non-final classes outside the excluded package
 * prefixes that carry @Controller or @JsBean; each accepted class also gets its short name
 * recorded.
 */
package com.branevan.sdk.monitor.controller.method.aop;

import com.branevan.sdk.monitor.util.ShortNameCache;
import com.branevan.sdk.rpc.json.JsBean;

import java.lang.reflect.Modifier;

import org.springframework.aop.ClassFilter;
import org.springframework.stereotype.Controller;

public class ControllerClassFilter implements ClassFilter{

	@Override
	public boolean matches(Class<?> cls) {
		
		//排除一些包下的类
		if(cls.getName().startsWith("org.")||cls.getName().startsWith("net.")||cls.getName().startsWith("com.weblogic.")
				||cls.getName().startsWith("com.oracle.")||cls.getName().startsWith("com.branevan.sdk")
				){
			return false;
		}
		
		//排除final类
		if((Modifier.FINAL&cls.getModifiers())>0){
			return false;
		}
		
		//类上需要有@Controller 或 @JsBean 注解
		if(cls.getAnnotation(Controller.class) == null && cls.getAnnotation(JsBean.class) == null){
			return false;
		}
		
		//建立beanName与beanShortName映射
		String ss = cls.getName();
		// Records the simple name, e.g. "com.x.UserController" maps to "UserController"; with no
		// package, lastIndexOf returns -1 and the whole name is kept.
		ShortNameCache.getBeanNameShortName().put(ss, ss.substring(ss.lastIndexOf(".")+1));
		
		return true;
	}

}
