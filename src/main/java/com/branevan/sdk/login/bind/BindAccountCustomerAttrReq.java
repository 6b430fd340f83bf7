/*
 * Serializable bind request that adds a customer number to BindAccountEntityReq;
 * AccountBindService takes it directly or through its QQ and WeiXin subclasses.
 */
package com.branevan.sdk.login.bind;

import java.io.Serializable;

/**
 * 帐号绑定消费者属性
 */
public class BindAccountCustomerAttrReq extends BindAccountEntityReq implements Serializable{

	private static final long serialVersionUID = 1L;
	protected String customerNumber;

	public String getCustomerNumber() {
		return customerNumber;
	}
	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}
}
