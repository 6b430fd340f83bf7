/*
 * Query subclass with only an IP list, stored as passed and null until set.
 */
package com.branevan.sdk.um.query;

import java.util.List;

/**
 * Bootstrap query for the umintf hosts, sent with the caller's local IPs.
 */
public class UmintfQuery extends Query{
	
	private static final long serialVersionUID = 1L;
	private List<String> ipList;
	
	public List<String> getIpList() {
		return ipList;
	}
	public void setIpList(List<String> ipList) {
		this.ipList = ipList;
	}
}
