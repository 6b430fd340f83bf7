/*
 * Query subclass; the port is kept as a string, not a number, and setIpList stores the list it is
 * given, so later changes to that list show in the query.
 */
package com.branevan.sdk.um.query;

import java.util.List;

/**
 * Looks up an app definition by the instance's local IPs, context path and container port.
 */
public class AppDefinationQuery2 extends Query{
	
	private static final long serialVersionUID = 1L;
	private List<String> ipList;
	private String context;
	private String port;
	
	public List<String> getIpList() {
		return ipList;
	}
	public void setIpList(List<String> ipList) {
		this.ipList = ipList;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
}
