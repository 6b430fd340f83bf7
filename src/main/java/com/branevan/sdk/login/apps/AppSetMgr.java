/*
 * Lazily creates one ReloadableAppSet per global context, registers it for scheduled reloading,
 * and hands out its current AppSet.
 */
package com.branevan.sdk.login.apps;

import com.branevan.sdk.platform.PlatformContext;

/**
 * 查询获取应用查询集合
 */
public class AppSetMgr {
	
	private ReloadableAppSet getReloadableAppSet() {
		ReloadableAppSet ds = (ReloadableAppSet) PlatformContext.getGoalbalContext(ReloadableAppSet.class);
		if (ds == null) {
			synchronized (this) {
				ds = (ReloadableAppSet) PlatformContext.getGoalbalContext(ReloadableAppSet.class);
				if (ds == null) {
					// If getResource throws, nothing is stored in the global context, so a later
					// call tries creation again.
					ds = new ReloadableAppSet();
					PlatformContext.addSchduleTask(ds);
					ds.getResource();
					PlatformContext.putGoalbalContext(ReloadableAppSet.class, ds);
				}
			}
		}
		return ds;
	}

	public AppSet getAppSet() {
		return this.getReloadableAppSet().getResource();
	}
}
