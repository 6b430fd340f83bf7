/*
 * Serializable holder of the agent number alone, carried inside AgentQueryResult; the number is
 * null until set.
 */
package com.branevan.sdk.um.domain;

import java.io.Serializable;

/**
 * Agent linked to a UM user.
 */
public class Agent implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String agentNum;
	
	public String getAgentNum() {
		return agentNum;
	}
	public void setAgentNum(String agentNum) {
		this.agentNum = agentNum;
	}
}
