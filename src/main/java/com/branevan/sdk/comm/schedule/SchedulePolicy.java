/*
 * Holds the mutable settings the scheduler reads for one task: delay, period, time unit,
 * scheduling mode, thread mode and thread name. Each enum has a single value, so the default modes
 * are the only ones available.
 */
package com.branevan.sdk.comm.schedule;

import java.util.concurrent.TimeUnit;

/**
 * How a SchduleTask is run. The defaults rerun it every 10 seconds on its own thread.
 */
public class SchedulePolicy {

	public enum ScheduleMode {
		/**
		 * Wait one period after each run, failed or not, then run again.
		 */
		WaitPeriod
	}

	public enum ThreadMode {
		/**
		 * One dedicated thread, named by threadPoolName.
		 */
		IndependSingleThread
	}

	/**
	 * Both delay and peroid are counts of timeUnit, so switching timeUnit alone to MILLISECONDS
	 * turns the defaults into 10 ms.
	 */
	private long delay = 10;
	private long peroid = 10;
	private TimeUnit timeUnit = TimeUnit.SECONDS;
	private ScheduleMode scheduleMode = ScheduleMode.WaitPeriod;
	private ThreadMode threadMode = ThreadMode.IndependSingleThread;
	/**
	 * Has no default and stays null unless set, for example in a subclass's configSchedulePolicy.
	 */
	private String threadPoolName;

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public long getPeroid() {
		return peroid;
	}

	public void setPeroid(long peroid) {
		this.peroid = peroid;
	}

	public TimeUnit getTimeUnit() {
		return timeUnit;
	}

	public void setTimeUnit(TimeUnit timeUnit) {
		this.timeUnit = timeUnit;
	}

	public ScheduleMode getScheduleMode() {
		return scheduleMode;
	}

	public void setScheduleMode(ScheduleMode scheduleMode) {
		this.scheduleMode = scheduleMode;
	}

	public ThreadMode getThreadMode() {
		return threadMode;
	}

	public void setThreadMode(ThreadMode threadMode) {
		this.threadMode = threadMode;
	}

	public String getThreadPoolName() {
		return threadPoolName;
	}

	public void setThreadPoolName(String threadPoolName) {
		this.threadPoolName = threadPoolName;
	}
}
