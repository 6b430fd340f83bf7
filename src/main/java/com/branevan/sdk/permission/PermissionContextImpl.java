/*
 * Mutable variant exposing a setter for the inherited permission-support flag.
 */
package com.branevan.sdk.permission;

public class PermissionContextImpl extends PermissionContext {

	public void setPermissionSupport(boolean permissionSupport) {
		this.permissionSupport = permissionSupport;
	}

}
