/*
 * Wraps a single AppUser so it can be returned where a plain QueryResult is expected; callers cast
 * back to read it.
 */
package com.branevan.sdk.um.query;

import com.branevan.sdk.um.domain.AppUser;

/**
 * Answer to AppUserQuery; appUser is null when the user has none.
 */
public class AppUserQueryResult extends QueryResult{
	
	private static final long serialVersionUID = 1L;
	private AppUser appUser;
	
	public AppUser getAppUser() {
		return appUser;
	}
	public void setAppUser(AppUser appUser) {
		this.appUser = appUser;
	}
}
