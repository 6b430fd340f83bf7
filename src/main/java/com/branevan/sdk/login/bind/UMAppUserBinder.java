/*
 * Remote contract for registering an application user with the local UM side and for reporting
 * when that user becomes invalid.
 */
package com.branevan.sdk.login.bind;

import com.branevan.sdk.rpc.java.stub.RemoteMethod;
import com.branevan.sdk.rpc.java.stub.http.policy.RetaryPolicy;
import com.branevan.sdk.rpc.java.stub.http.policy.RoutePolicy;
import com.branevan.sdk.um.domain.AppUser;

/**
 * 应用用户到UM本地端
 */
public interface UMAppUserBinder {

	/**
	 * 绑定应用用户到UM本地端
	 * @param user
	 * @return
	 */
	@RemoteMethod(retaryPolicy=RetaryPolicy.Retrayable,routePolicy=RoutePolicy.Rotation)
	public BindAppNativeUserResult bindAppNativeUser(AppUser user);

	/**
	 * Uses the same retry and rotation route policies as bindAppNativeUser, but returns no result.
	 */
	@RemoteMethod(retaryPolicy=RetaryPolicy.Retrayable,routePolicy=RoutePolicy.Rotation)
	public void onNativeUserInvalidate(AppUser user);
}
