/*
 * Serializable holder of a single customer id, carried by CustomerQueryResult; the id is null
 * until set.
 */
package com.branevan.sdk.um.domain;

import java.io.Serializable;

/**
 * Customer linked to a UM user.
 */
public class Customer implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String customerId;
	
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
}
