/*
 * Answers domain lookups by delegating to one ReloadableAppSecurityDomainSet kept in
 * PlatformContext's global context, creating it on first use. Each public call fetches
 * getResource() again, so a set swapped in by a scheduled reload is seen on the next call.
 */
package com.branevan.sdk.login.domain;

import com.branevan.sdk.platform.PlatformContext;

public class AppSecurityDomainMgr {
	public boolean isSecurityLinkIn(String visitAppId,String[] activeAppIds){
		return getReloadableAppSecurityDomainSet().getResource().isSecurityLinkIn(visitAppId, activeAppIds);
	}
	
	/**
	 * Uses a double check inside synchronized(this) so threads racing here build one set. The task
	 * is scheduled and loaded once before the set is published, so later readers find it loaded.
	 */
	private ReloadableAppSecurityDomainSet getReloadableAppSecurityDomainSet(){
		ReloadableAppSecurityDomainSet ds = PlatformContext.getGoalbalContext(ReloadableAppSecurityDomainSet.class);
		if(ds == null){
			synchronized (this) {
				ds = PlatformContext.getGoalbalContext(ReloadableAppSecurityDomainSet.class);
				if(ds == null){
					ds = new ReloadableAppSecurityDomainSet();
					PlatformContext.addSchduleTask(ds);
					ds.getResource();
					PlatformContext.putGoalbalContext(ReloadableAppSecurityDomainSet.class, ds);
				}
			}
		}
		return ds;
	}
	
	public AppSecurityDomain getAppSecurityDomainByAppId(String appId){
		return getReloadableAppSecurityDomainSet().getResource().getAppSecurityDomainByAppId(appId);
	}
	public AppSecurityDomain getAppSecurityDomainByDomainId(String domainId){
		return getReloadableAppSecurityDomainSet().getResource().getAppSecurityDomainByDomainId(domainId);
	}
}
