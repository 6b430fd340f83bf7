package com.branevan.sdk.rpc.java.skeleton;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置方法ID 
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ServiceMethod {
	
	/**
	 * 方法摘要信息
	 * 
	 */
	public String value();
}
