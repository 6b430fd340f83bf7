/*
 * A serializable bean that holds the call settings for one method: a communication component name,
 * a retry choice and a routing choice. Each field has a default, so a fresh instance works without
 * any setter call.
 */
package com.branevan.sdk.rpc.java.stub.http.policy;

import java.io.Serializable;

public class RpcPolicy implements Serializable{
	/**
	 * Fixed at 1, so Java serialization treats instances as compatible for as long as the fields
	 * keep their shape.
	 */
	private static final long serialVersionUID = 1L;
	String methodCommunicationComponent = "Default";//默认为default
	RetaryPolicy methodRetaryPolicy = RetaryPolicy.NotRetrayable;//映射到相关的远程方法中,是否可以重试,默认为不可以重试
	RoutePolicy methodRoutePolicy = RoutePolicy.UserHash;//映射到相关的远程方法中,路由策略,默认为按照用户散列策略
	public String getMethodCommunicationComponent() {
		return methodCommunicationComponent;
	}

	public void setMethodCommunicationComponent(String methodCommunicationComponent) {
		this.methodCommunicationComponent = methodCommunicationComponent;
	}

	public RetaryPolicy getMethodRetaryPolicy() {
		return methodRetaryPolicy;
	}

	public void setMethodRetaryPolicy(RetaryPolicy methodRetaryPolicy) {
		this.methodRetaryPolicy = methodRetaryPolicy;
	}

	public RoutePolicy getMethodRoutePolicy() {
		return methodRoutePolicy;
	}

	public void setMethodRoutePolicy(RoutePolicy methodRoutePolicy) {
		this.methodRoutePolicy = methodRoutePolicy;
	}
}
