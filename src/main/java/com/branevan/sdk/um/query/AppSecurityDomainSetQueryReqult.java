/*
 * Result subtype that holds one AppSecurityDomainSet, which is null until set, in addition to
 * whatever QueryResult itself carries.
 */
package com.branevan.sdk.um.query;

import com.branevan.sdk.login.domain.AppSecurityDomainSet;

public class AppSecurityDomainSetQueryReqult extends QueryResult{
	private static final long serialVersionUID = 1L;
	private AppSecurityDomainSet domainSet;
	public AppSecurityDomainSet getDomainSet() {
		return domainSet;
	}
	public void setDomainSet(AppSecurityDomainSet domainSet) {
		this.domainSet = domainSet;
	}
}
