/*
 * Serializable holder of the employee number alone, carried by EmployeeQueryResult; it is null
 * until set.
 */
package com.branevan.sdk.um.domain;

import java.io.Serializable;

/**
 * Employee linked to a UM user.
 */
public class Employee implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String empNum;
	
	public String getEmpNum() {
		return empNum;
	}
	public void setEmpNum(String empNum) {
		this.empNum = empNum;
	}
}
