/*
 * Serializable bind request that adds an agent number to BindAccountEntityReq; AccountBindService
 * takes it directly or through its two subclasses.
 */
package com.branevan.sdk.login.bind;

import java.io.Serializable;

/**
 * 帐号绑定代理人属性
 */
public class BindAccountAgentAttrReq extends BindAccountEntityReq implements Serializable{

	private static final long serialVersionUID = 1L;
	protected String agentNumber;
	public String getAgentNumber() {
		return agentNumber;
	}
	public void setAgentNumber(String agentNumber) {
		this.agentNumber = agentNumber;
	}
}
