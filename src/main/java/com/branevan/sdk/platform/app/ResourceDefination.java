/*
 * Serializable record of three strings, a resource number, a name and a description, with plain
 * getters and setters and no checks, so null or duplicate numbers are accepted as given.
 */
package com.branevan.sdk.platform.app;

import java.io.Serializable;

/**
 * 资源定义
 */
public class ResourceDefination implements Serializable {

	private static final long serialVersionUID = 1L;
	private String resourceNumber;
	private String resourceName;
	private String resourceDescription;

	public String getResourceNumber() {
		return resourceNumber;
	}

	public void setResourceNumber(String resourceNumber) {
		this.resourceNumber = resourceNumber;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceDescription() {
		return resourceDescription;
	}

	public void setResourceDescription(String resourceDescription) {
		this.resourceDescription = resourceDescription;
	}

}
