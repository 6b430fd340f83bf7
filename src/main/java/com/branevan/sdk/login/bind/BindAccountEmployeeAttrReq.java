/*
 * Serializable bind request that adds an employee number, held in empNumber, to
 * BindAccountEntityReq for AccountBindService.
 */
package com.branevan.sdk.login.bind;

import java.io.Serializable;

/**
 * 帐号绑定雇员属性
 */
public class BindAccountEmployeeAttrReq extends BindAccountEntityReq implements Serializable{

	private static final long serialVersionUID = 1L;
	protected String empNumber;
	public String getEmpNumber() {
		return empNumber;
	}
	public void setEmpNumber(String empNumber) {
		this.empNumber = empNumber;
	}
}
