/*
 * Result holding a default flag, a list of host strings and an environment string; the flag starts
 * false and the other two start null.
 */
package com.branevan.sdk.um.query;

import java.util.List;

public class UmintfQueryResult extends QueryResult{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The boolean getter is named isDefault and the setter setDefault, so bean introspection sees
	 * a property named default.
	 */
	private boolean isDefault = false;
	private List<String> umintfHosts;
	private String env;
	
	public boolean isDefault() {
		return isDefault;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public List<String> getUmintfHosts() {
		return umintfHosts;
	}
	public void setUmintfHosts(List<String> umintfHosts) {
		this.umintfHosts = umintfHosts;
	}
	public String getEnv() {
		return env;
	}
	public void setEnv(String env) {
		this.env = env;
	}
}
