/*
 * Loads the domain set through the UM query service and declares how the scheduler reloads it. The
 * loaded set is what AppSecurityDomainMgr reads through getResource().
 */
package com.branevan.sdk.login.domain;

import com.branevan.sdk.comm.schedule.ReloadableResource;
import com.branevan.sdk.comm.schedule.SchedulePolicy;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.um.query.AppSecurityDomainSetQuery;
import com.branevan.sdk.um.query.AppSecurityDomainSetQueryReqult;

public class ReloadableAppSecurityDomainSet extends ReloadableResource<AppSecurityDomainSet> {

	@Override
	protected AppSecurityDomainSet loadResource() {
		// The cast expects the query to answer with AppSecurityDomainSetQueryReqult; any other
		// result type throws ClassCastException.
		AppSecurityDomainSetQueryReqult r = (AppSecurityDomainSetQueryReqult) PlatformContextInternal.getUMQuery().query(new AppSecurityDomainSetQuery());
		return r.getDomainSet();
	}

	@Override
	protected String getResourceName() {
		return "ReloadableAppSecurityDomainSet";
	}

	@Override
	protected void configSchedulePolicy(SchedulePolicy schedulePolicy) {
		// The resource gets its own single thread, whose pool is named after getResourceName().
		schedulePolicy.setScheduleMode(SchedulePolicy.ScheduleMode.WaitPeriod);
		schedulePolicy.setThreadMode(SchedulePolicy.ThreadMode.IndependSingleThread);
		schedulePolicy.setThreadPoolName(this.getResourceName());
	}

}
