/*
 * Registers onClock as a platform schedule task named MonitorContextClockTask. It first runs after
 * 15 seconds and then every 15 seconds, on its own single thread.
 */
package com.branevan.sdk.monitor;

import com.branevan.sdk.comm.schedule.SchduleTask;
import com.branevan.sdk.comm.schedule.SchedulePolicy;
import com.branevan.sdk.platform.PlatformContext;

import java.util.concurrent.TimeUnit;

public class MonitorContextImpl extends MonitorContext {
	
	public void startMonitorClock()
	{
		PlatformContext.addSchduleTask(new SchduleTask(){

			@Override
			public void run() {
				// The qualified this refers to the enclosing context, not to the anonymous task.
				MonitorContextImpl.this.onClock();
			}

			@Override
			public SchedulePolicy getSchedulePolicy() {
				SchedulePolicy schedulePolicy = new SchedulePolicy();
				schedulePolicy.setDelay(15);
				schedulePolicy.setPeroid(15);
				schedulePolicy.setScheduleMode(SchedulePolicy.ScheduleMode.WaitPeriod);
				schedulePolicy.setThreadMode(SchedulePolicy.ThreadMode.IndependSingleThread);
				schedulePolicy.setTimeUnit(TimeUnit.SECONDS);
				return schedulePolicy;
			}

			@Override
			public String getTaskName() {
				// Reuses the constant inherited from MonitorContext.
				return MonitorContextClockTask;
			}
			
		});
	}
}
