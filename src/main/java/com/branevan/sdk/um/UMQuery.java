/*
 * Remote interface to the umintf application's query service, offering a batch call and a
 * single-query call. Both go through the umintf communication component with the Retrayable retry
 * policy and the Rotation route policy.
 */
package com.branevan.sdk.um;

import com.branevan.sdk.rpc.java.stub.RemoteMethod;
import com.branevan.sdk.rpc.java.stub.RemoteService;
import com.branevan.sdk.rpc.java.stub.http.policy.RetaryPolicy;
import com.branevan.sdk.rpc.java.stub.http.policy.RoutePolicy;
import com.branevan.sdk.um.query.Query;
import com.branevan.sdk.um.query.QueryResult;

import java.util.List;

@RemoteService(appId="umintf",serviceId="com.branevan.umintf.query")
public interface UMQuery {
	/**
	 * The batch form takes and returns plain lists of the abstract Query and QueryResult types.
	 */
	@RemoteMethod(communicationComponent="umintf" , 
			retaryPolicy = RetaryPolicy.Retrayable,routePolicy = RoutePolicy.Rotation)
	public List<QueryResult> query(List<Query> queryList);
	/**
	 * ReloadableAppDefination uses this single-query form and casts the result to its concrete
	 * subtype.
	 */
	@RemoteMethod(communicationComponent="umintf" , 
			retaryPolicy = RetaryPolicy.Retrayable,routePolicy = RoutePolicy.Rotation)
	public QueryResult query(Query query);
}
