/*
 * Resolves the remote user's name from the application's configured remote-user setting. The
 * platform context supplies an integer selector, and getName returns the matching identifier from
 * the current user profile. For the app user, employee, customer, agent and entity selectors it
 * returns null when the profile or the nested record is absent. The um-user selector, and any
 * value not matched, return the platform's um user id.
 */
package com.branevan.sdk.login.wapper;

import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.RemoteUserValue;
import com.branevan.sdk.platform.comm.UserProfile;
import com.branevan.sdk.um.domain.Agent;
import com.branevan.sdk.um.domain.AppUser;
import com.branevan.sdk.um.domain.Customer;
import com.branevan.sdk.um.domain.Employee;
import com.branevan.sdk.um.domain.UserEntity;

public class Principal implements java.security.Principal {
	@Override
	public String getName() {
		// 1: um user, 2: customer, 3: user entity, 4: agent, 5: employee, 6: app user
		int remoteUserValue = PlatformContext.getAppDefination()
				.getRemoteUserValue();
		// Selectors are compared in order and the first equal constant wins, so each branch
		// handles exactly one configured value.
		if (remoteUserValue == RemoteUserValue.UM_USER_ID) {
			return PlatformContext.getUmUserId();
		} else if (remoteUserValue == RemoteUserValue.APP_USER_ID) {
			// Each profile branch checks both the profile and its nested record, so a missing
			// login or an unfilled role gives null instead of an exception.
			UserProfile userProfile = PlatformContext.getUserProfile();
			if(userProfile != null){
				AppUser appUser = userProfile.getAppUser();
				if(appUser != null){
					return appUser.getAppUserId();
				}
			}
			return null;
		} else if (remoteUserValue == RemoteUserValue.EMPLOYEE_NUM) {
			UserProfile userProfile = PlatformContext.getUserProfile();
			if(userProfile != null){
				Employee employee = userProfile.getEmployee();
				if(employee != null){
					return employee.getEmpNum();
				}
			}
			return null;
		} else if (remoteUserValue == RemoteUserValue.CUSTEMER_NUM) {
			UserProfile userProfile = PlatformContext.getUserProfile();
			if(userProfile != null){
				Customer customer = userProfile.getCustomer();
				if(customer != null){
					return customer.getCustomerId();
				}
			}
			return null;
		}else if (remoteUserValue == RemoteUserValue.AGENT_NUM) {
			UserProfile userProfile = PlatformContext.getUserProfile();
			if(userProfile != null){
				Agent agent = userProfile.getAgent();
				if(agent != null){
					return agent.getAgentNum();
				}
			}
			return null;
		}else if (remoteUserValue == RemoteUserValue.ENTITY_ID) {
			UserProfile userProfile = PlatformContext.getUserProfile();
			if(userProfile != null){
				UserEntity userEntity = userProfile.getUserEntity();
				if(userEntity != null){
					return userEntity.getEntityId();
				}
			}
			return null;
		}
		// Any selector outside the listed constants ends here and yields the um user id rather
		// than null.
		return PlatformContext.getUmUserId();
	}
}
