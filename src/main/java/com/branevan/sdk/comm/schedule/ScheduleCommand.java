/*
 * Wraps a scheduled task so each run is logged to the monitor unit named after the task: a start
 * event, then a success or error event with the elapsed milliseconds, and the unit's maximum cost
 * is updated. In wait-period mode with a positive period, the command re-submits itself to the
 * same executor after each run, so the delay counts from the end of one run.
 */
package com.branevan.sdk.comm.schedule;

import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.monitor.comm.EventMessage;
import com.branevan.sdk.monitor.task.KernalTaskMontorUnit;
import com.branevan.sdk.platform.comm.PlatformContextInternal;

import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleCommand implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(ScheduleCommand.class);

	SchduleTask task;
	ScheduledExecutorService schedule;

	public ScheduleCommand(SchduleTask task, ScheduledExecutorService schedule) {
		this.task = task;
		this.schedule = schedule;
	}

	public void run() {
		long start = System.currentTimeMillis();
		KernalTaskMontorUnit status = PlatformContextInternal.getMonitorContext().getKernalTaskMonitorUnit(task
				.getTaskName());
		// Pushed before the task runs and popped in the finally block, even when the task throws.
		PlatformContextInternal.pushMonitorTaskStatus(status);

		EventMessage eventMsg = new EventMessage();
		eventMsg.setEventMsg("开始执行任务[" + task.getTaskName() + "]");
		eventMsg.setEventTime(new Date(System.currentTimeMillis()));
		eventMsg.setEventType("INFO");
		status.addEvent(eventMsg);

		try {
			task.run();

			eventMsg = new EventMessage();
			eventMsg.setEventMsg("执行任务成功[" + task.getTaskName() + "] 耗间：" + (System.currentTimeMillis() - start) + "ms");
			eventMsg.setEventTime(new Date(System.currentTimeMillis()));
			eventMsg.setEventType("INFO");
			status.addEvent(eventMsg);
		} catch (Throwable exp) {
			if (status != null) {
				String errorDetail = Util.print(exp);
				eventMsg = new EventMessage();
				eventMsg.setEventMsg("执行任务--失败! 耗时:" + (System.currentTimeMillis() - start) + "ms \r\n" + errorDetail);
				eventMsg.setEventTime(new Date(System.currentTimeMillis()));
				eventMsg.setEventType("ERROR");
				status.addEvent(eventMsg);
			}
			logger.error("Schedule " + task.getTaskName() + " Error", exp);
		} finally {
			PlatformContextInternal.popMonitorTaskStatus();

			long cost = (System.currentTimeMillis() - start);
			// Example: a prior max of 120 ms and a 150 ms run raise the max to 150.
			if (status.getMaxCostTime() < cost) {
				status.setMaxCostTime(cost);
			}
			// With a period of 5 seconds, the next run starts 5 seconds after this one finishes.
			if (task.getSchedulePolicy().getScheduleMode() == SchedulePolicy.ScheduleMode.WaitPeriod && task
					.getSchedulePolicy().getPeroid() > 0) {
				schedule.schedule(this, task.getSchedulePolicy().getPeroid(), task.getSchedulePolicy().getTimeUnit());
			}
		}
	}
}
