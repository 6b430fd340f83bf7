/*
 * Runtime-retained marker putting a method under the permission check for the given resource
 * number; the pointcut and interceptor read it by reflection.
 */
package com.branevan.sdk.permission.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface Resource {
	
	/**
	 * 资源号
	 */
	String resourceNumber();
	
	
}
