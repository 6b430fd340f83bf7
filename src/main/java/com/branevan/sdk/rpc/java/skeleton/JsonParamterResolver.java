package com.branevan.sdk.rpc.java.skeleton;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RemoteMethod自定义参数解析标记
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonParamterResolver {
	/**
	 * 参数解析类
	 * 
	 * @return
	 */
	Class value();
}
