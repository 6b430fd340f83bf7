/*
 * Serializable pair of a service id and a flag; the flag defaults to false, so unless it is set,
 * the service reads as having permission checking off.
 */
package com.branevan.sdk.platform.app;

import java.io.Serializable;

/**
 * A Java RPC service the app exports. With permission on, callers are checked by signature and
 * ACL.
 */
public class AppService implements Serializable {

	private static final long serialVersionUID = 1L;
	private String serviceId;
	private boolean enablePermmission;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public boolean isEnablePermmission() {
		return enablePermmission;
	}

	public void setEnablePermmission(boolean enablePermmission) {
		this.enablePermmission = enablePermmission;
	}

}
