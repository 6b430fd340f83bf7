/*
 * Serializable pair of an entity id and a name, carried by UserEntityQueryResult; neither is
 * checked, so either may be null.
 */
package com.branevan.sdk.um.domain;

import java.io.Serializable;

/**
 * The person or organisation behind a UM user.
 */
public class UserEntity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String entityId;
	private String name;
	
	public String getEntityId() {
		return entityId;
	}
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
