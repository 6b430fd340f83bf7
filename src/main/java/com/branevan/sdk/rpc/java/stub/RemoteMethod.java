package com.branevan.sdk.rpc.java.stub;

import com.branevan.sdk.rpc.java.stub.http.policy.RetaryPolicy;
import com.branevan.sdk.rpc.java.stub.http.policy.RoutePolicy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * 
 * 远程方法调用配置
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface RemoteMethod {

	/**
	 * 指定方法对应的通信组件，默认“Default”
	 * 
	 * @return
	 */
	public String communicationComponent() default "Default";

	/**
	 * 路由策略，缺省为RoutePolicy.UserHash
	 * 
	 * @return
	 */
	public RoutePolicy routePolicy() default RoutePolicy.UserHash;

	/***
	 * 重试策略，缺省为RetaryPolicy.NotRetrayable
	 * 
	 * 
	 * 
	 * @return
	 */
	public RetaryPolicy retaryPolicy() default RetaryPolicy.NotRetrayable;

}
