/*
 * Read-only lookup of AppDefination entries by app id, over a map passed in at construction.
 */
package com.branevan.sdk.login.apps;

import com.branevan.sdk.platform.app.AppDefination;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 应用集合
 */
public class AppSet implements Serializable{
	private static final long serialVersionUID = 1L;
	private HashMap<String,AppDefination> apps;

	public AppSet(HashMap<String,AppDefination> apps){
		this.apps = apps;
	}

	/**
	 * Returns null for an app id the map does not contain.
	 */
	public AppDefination getAppDefination(String appId){
		return this.apps.get(appId);
	}
}
