/*
 * Remote interface, tied by its RemoteService annotation to an app id and service id, for binding
 * accounts to agent, employee or customer attributes; each method takes a request and returns a
 * BindResult.
 */
package com.branevan.sdk.login.bind;

import com.branevan.sdk.rpc.java.stub.RemoteService;

/**
 * 帐号绑定服务
 */
@RemoteService(appId="umintf",serviceId="com.branevan.umintf.account.bind")
public interface AccountBindService {
	/**
	 * The six QQ and WeiXin methods take empty subclasses of the three attribute requests that the
	 * bindAccount methods below accept.
	 */
	public BindResult bindQQCustomerAccountReq(BindQQCustomerAccountReq request);
	public BindResult bindWeiXinCustomerAccountReq(BindWeiXinCustomerAccountReq request);
	
	public BindResult bindQQEmployeeAccountReq(BindQQEmployeeAccountReq request);
	public BindResult bindWeiXinEmployeeAccountReq(BindWeiXinEmployeeAccountReq request);

	public BindResult bindQQAgentAccountReq(BindQQAgentAccountReq request);
	public BindResult bindWeiXinAgentAccountReq(BindWeiXinAgentAccountReq request);

	/**
	 * 帐号绑定
	 * @param request
	 * @return 绑定结果，返回绑定的代理人属性
	 */
	public BindResult bindAccountAgentAttrReq(BindAccountAgentAttrReq request);

	/**
	 * 帐号绑定
	 * @param request
	 * @return 绑定结果,返回绑定的雇员属性
	 */
	public BindResult bindAccountEmployeeAttrReq(BindAccountEmployeeAttrReq request);


	/**
	 * 帐号绑定
	 * @param request
	 * @return  绑定结果，返回绑定的消费者属性
	 */
	public BindResult bindAccountCustomerAttrReq(BindAccountCustomerAttrReq request);

}
