/*
 * Result subtype holding a single AppSet, which stays null until set.
 */
package com.branevan.sdk.um.query;

import com.branevan.sdk.login.apps.AppSet;

public class AppSetQueryResult extends QueryResult{
	private static final long serialVersionUID = 1L;
	private AppSet appSet;
	public AppSet getAppSet() {
		return appSet;
	}
	public void setAppSet(AppSet appSet) {
		this.appSet = appSet;
	}
}
