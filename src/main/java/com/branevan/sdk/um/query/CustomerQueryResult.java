/*
 * QueryResult subclass holding one Customer, which is Serializable like its base, so the whole
 * answer can be serialised.
 */
package com.branevan.sdk.um.query;

import com.branevan.sdk.um.domain.Customer;

/**
 * Answer to CustomerQuery; customer is null when the user has none.
 */
public class CustomerQueryResult extends QueryResult{
	
	private static final long serialVersionUID = 1L;
	private Customer customer;
	
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
