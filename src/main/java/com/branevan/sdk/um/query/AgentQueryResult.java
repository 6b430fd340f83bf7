/*
 * Adds one Agent to the empty QueryResult base, so the answer stays Serializable and can be cast
 * back from a QueryResult.
 */
package com.branevan.sdk.um.query;

import com.branevan.sdk.um.domain.Agent;

/**
 * Answer to AgentQuery; agent is null when the user has none.
 */
public class AgentQueryResult extends QueryResult{
	
	private static final long serialVersionUID = 1L;
	private Agent agent;
	
	public Agent getAgent() {
		return agent;
	}
	public void setAgent(Agent agent) {
		this.agent = agent;
	}
}
