/*
 * Supplies the AppSet that AppSetMgr hands out, fetching it through the UM query service and
 * setting how its reloads are scheduled.
 */
package com.branevan.sdk.login.apps;

import com.branevan.sdk.comm.schedule.ReloadableResource;
import com.branevan.sdk.comm.schedule.SchedulePolicy;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.um.query.AppSetQuery;
import com.branevan.sdk.um.query.AppSetQueryResult;

/**
 * 可重载集合
 */
public class ReloadableAppSet extends ReloadableResource<AppSet> {

	@Override
	protected AppSet loadResource() {
		// The cast fails with ClassCastException if the query returns some other result type.
		AppSetQueryResult r=(AppSetQueryResult) PlatformContextInternal.getUMQuery().query(new AppSetQuery());
		return r.getAppSet();
	}

	@Override
	protected String getResourceName() {
		return "ReloadableAppSet";
	}

	@Override
	protected void configSchedulePolicy(SchedulePolicy schedulePolicy) {
		schedulePolicy.setScheduleMode(SchedulePolicy.ScheduleMode.WaitPeriod);
		schedulePolicy.setThreadMode(SchedulePolicy.ThreadMode.IndependSingleThread);
		// The pool takes the resource name, so both share the string ReloadableAppSet.
		schedulePolicy.setThreadPoolName(this.getResourceName());
	}

}
