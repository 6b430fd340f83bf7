/*
 * Declares a rule-engine call that takes a parameter map and returns a result map, tagged with the
 * RemoteService annotation that carries its app and service ids.
 */
package com.branevan.sdk.re;

import com.branevan.sdk.rpc.java.stub.RemoteService;

import java.util.HashMap;

@RemoteService(appId="re",serviceId="com.branevan.re.RuleEngineService")
public interface RuleEngineService {
	public HashMap excuteRules(HashMap params) throws Throwable;
}
