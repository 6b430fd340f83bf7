/*
 * Result pairing a UM user id with a HashSet of group number strings, so duplicate numbers
 * collapse into one entry.
 */
package com.branevan.sdk.um.query;

import java.util.HashSet;

public class UserGroupNumbersQueryResult extends QueryResult{
	
	private static final long serialVersionUID = 1L;
	private String umUserId;
	private HashSet<String> userGroupNumbers;
	public String getUmUserId() {
		return umUserId;
	}
	public void setUmUserId(String umUserId) {
		this.umUserId = umUserId;
	}
	public HashSet<String> getUserGroupNumbers() {
		return userGroupNumbers;
	}
	/**
	 * Stores the given set by reference, and the getter returns that same set, so changes made
	 * through either side show through the result.
	 */
	public void setUserGroupNumbers(HashSet<String> userGroupNumbers) {
		this.userGroupNumbers = userGroupNumbers;
	}
}
