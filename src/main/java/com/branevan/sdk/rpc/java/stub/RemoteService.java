/*
 * Runtime type annotation with two required strings, serviceId and appId, neither having a default
 * value.
 */
package com.branevan.sdk.rpc.java.stub;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 *	设置服务类ID 和 被调APPId
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface RemoteService{
	
	public String serviceId();

	public String appId();
}
