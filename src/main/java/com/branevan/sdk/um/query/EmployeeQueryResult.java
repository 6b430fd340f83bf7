/*
 * QueryResult subclass holding one Employee; both are Serializable, so the answer serialises
 * together with its employee.
 */
package com.branevan.sdk.um.query;

import com.branevan.sdk.um.domain.Employee;

/**
 * Answer to EmployeeQuery; employee is null when the user has none.
 */
public class EmployeeQueryResult extends QueryResult{
	
	private static final long serialVersionUID = 1L;
	private Employee employee;
	
	public Employee getEmployee() {
		return employee;
	}
	public void setEmployee(Employee employee) {
		this.employee = employee;
	}
}
