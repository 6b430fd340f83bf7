/*
 * Unchecked exception thrown when the current user lacks a resource; it keeps the resource
 * definition that was denied.
 */
package com.branevan.sdk.permission.method;

import com.branevan.sdk.platform.app.ResourceDefination;

public class PermissionException extends RuntimeException {
	
	ResourceDefination resourceDefination;

	public PermissionException(ResourceDefination resourceDefination,String msg) {
		// The message is a fixed prefix, then the name, then number and description in
		// parentheses, then msg; e.g. name A, number 7, description d and msg m give prefix +
		// "A(7:d)m".
		super(new StringBuilder("没有权限访问资源:").append(resourceDefination.getResourceName())
				.append("(").append(resourceDefination.getResourceNumber()).append(":").append(resourceDefination.getResourceDescription()).append(")")
				.append(msg).toString());
		this.resourceDefination = resourceDefination;
	}

	

}
