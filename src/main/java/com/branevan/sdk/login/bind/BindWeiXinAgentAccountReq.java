/*
 * Marker subtype of BindAccountAgentAttrReq, used as the parameter type of
 * bindWeiXinAgentAccountReq.
 */
package com.branevan.sdk.login.bind;

public class BindWeiXinAgentAccountReq extends BindAccountAgentAttrReq{
	
}
