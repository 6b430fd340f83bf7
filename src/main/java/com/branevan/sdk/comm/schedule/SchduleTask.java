/*
 * A runnable task that also supplies its name and scheduling policy.
 */
package com.branevan.sdk.comm.schedule;

/**
 * schedule task
 */
public interface SchduleTask extends Runnable {

	public String getTaskName();

	public SchedulePolicy getSchedulePolicy();
}
