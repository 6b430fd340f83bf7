/*
 * Choices for how a client picks the remote endpoint or region that serves a call, either by
 * rotation or by hashing.
 */
package com.branevan.sdk.rpc.java.stub.http.policy;

import java.io.Serializable;

//客户端调用远程服务的路由策略
public enum RoutePolicy implements Serializable{
	Rotation,//轮循策略  
	UserHash,//用户散列策略  
	UserAssignDestination,//用户手工指定要调用的链路或者地区
	UserAssignEndPointRotation,//在指定的EndPoint中进行轮循  
	UserAssignEndPointUserHash//在指定的EndPoint中进行散列
}
