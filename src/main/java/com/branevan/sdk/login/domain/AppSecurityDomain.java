/*
 * Holds the settings of one security domain: its id, the app ids that belong to it, the ids of
 * domains it trusts, its login and home URLs, and its session timing. AppSecurityDomainSet indexes
 * instances by domain id and by each app id. The class is a mutable serializable bean with no
 * checks in its setters.
 */
package com.branevan.sdk.login.domain;

import java.io.Serializable;
import java.util.List;

public class AppSecurityDomain implements Serializable  {
	private static final long serialVersionUID = 1L;
	private String id;
	private String number;
	private String name;
	/**
	 * Each app id listed here is mapped to this domain by AppSecurityDomainSet; a null list maps
	 * no apps.
	 */
	private List<String> appIds;
	/**
	 * Ids of other domains; an active app in any of them lets isSecurityLinkIn accept this
	 * domain's apps. Null means none.
	 */
	private List<String> trustDomainIds;
	private String domainLoginURL;
	private boolean hasHomeURL;
	private String homeURL;
	
	/**
	 * The default is 4*60*60*1000 = 14,400,000. The product is computed as int and then widened,
	 * which is exact because it is below Integer.MAX_VALUE.
	 */
	private long sessionLife = 4*60*60*1000;
	
	/**
	 * The default is 60*60*1000 = 3,600,000.
	 */
	private long activeLife = 60*60*1000;
	
	/**
	 * The default is 1; setSecurityLevel accepts any int.
	 */
	private int securityLevel = 1;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDomainLoginURL() {
		return domainLoginURL;
	}
	public void setDomainLoginURL(String domainLoginURL) {
		this.domainLoginURL = domainLoginURL;
	}
	public List<String> getTrustDomainIds() {
		return trustDomainIds;
	}
	public void setTrustDomainIds(List<String> trustDomainIds) {
		this.trustDomainIds = trustDomainIds;
	}
	public List<String> getAppIds() {
		return appIds;
	}
	public void setAppIds(List<String> appIds) {
		this.appIds = appIds;
	}
	public long getSessionLife() {
		return sessionLife;
	}
	public void setSessionLife(long sessionLife) {
		this.sessionLife = sessionLife;
	}
	public long getActiveLife() {
		return activeLife;
	}
	public void setActiveLife(long activeLife) {
		this.activeLife = activeLife;
	}	
	
	public int getSecurityLevel() {
		return securityLevel;
	}
	public void setSecurityLevel(int securityLevel) {
		this.securityLevel = securityLevel;
	}
	public boolean isHasHomeURL() {
		return hasHomeURL;
	}
	public void setHasHomeURL(boolean hasHomeURL) {
		this.hasHomeURL = hasHomeURL;
	}
	public String getHomeURL() {
		return homeURL;
	}
	public void setHomeURL(String homeURL) {
		this.homeURL = homeURL;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
}
