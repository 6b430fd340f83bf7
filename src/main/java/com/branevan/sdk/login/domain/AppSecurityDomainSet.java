/*
 * Builds two lookup maps from a domain list: domain id to domain, and app id to the domain that
 * lists it. isSecurityLinkIn uses them to test whether an app's domain is the domain of, or trusts
 * the domain of, any active app.
 */
package com.branevan.sdk.login.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class AppSecurityDomainSet implements Serializable {
	private static final long serialVersionUID = 1L;

	HashMap<String, AppSecurityDomain> appId2Domain = new HashMap<String, AppSecurityDomain>();
	HashMap<String, AppSecurityDomain> domainId2Domain = new HashMap<String, AppSecurityDomain>();

	/**
	 * A null list leaves both maps empty. If domain ids or app ids repeat, the later domain in the
	 * list wins.
	 */
	public AppSecurityDomainSet(List<AppSecurityDomain> domains) {
		if (domains == null){
			return;
		}
		for (AppSecurityDomain d : domains) {
			domainId2Domain.put(d.getId(), d);
			if (d.getAppIds() == null) {
				continue;
			}
			for (String appId : d.getAppIds()) {
				appId2Domain.put(appId, d);
			}
		}
	}

	/**
	 * Example: app A is in D1, and D1 trusts D2. With active apps [B] where B is in D2, the result
	 * is true. With [C] where C is unmapped, the result is false. An unmapped appId gives false
	 * even when it appears in appIds.
	 */
	public boolean isSecurityLinkIn(String appId, String[] appIds) {
		HashMap<String, AppSecurityDomain> activeDomains = new HashMap<String, AppSecurityDomain>();
		if (appIds != null) {
			for (String id : appIds) {
				AppSecurityDomain d = appId2Domain.get(id);
				if (d != null) {
					activeDomains.put(d.getId(), d);
				}
			}
		}
		AppSecurityDomain d = appId2Domain.get(appId);
		if (d == null) {
			return false;
		}
		if (activeDomains.get(d.getId()) != null) {
			return true;
		}
		if (d.getTrustDomainIds() == null) {
			return false;
		}
		for (String tid : d.getTrustDomainIds()) {
			if (activeDomains.get(tid) != null) {
				return true;
			}
		}
		return false;
	}

	public AppSecurityDomain getAppSecurityDomainByAppId(String appId){
		return appId2Domain.get(appId);
	}
	
	public AppSecurityDomain getAppSecurityDomainByDomainId(String domainId){
		return domainId2Domain.get(domainId);
	}

}
