/*
 * QueryResult subclass wrapping one UserEntity; it holds no status, so absence shows only as a
 * null field.
 */
package com.branevan.sdk.um.query;

import com.branevan.sdk.um.domain.UserEntity;

/**
 * Answer to UserEntityQuery; userEntity is null when the user has none.
 */
public class UserEntityQueryResult extends QueryResult{
	
	private static final long serialVersionUID = 1L;
	private UserEntity userEntity;
	
	public UserEntity getUserEntity() {
		return userEntity;
	}
	public void setUserEntity(UserEntity userEntity) {
		this.userEntity = userEntity;
	}
}
