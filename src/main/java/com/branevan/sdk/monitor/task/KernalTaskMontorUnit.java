/*
 * Extends Status with a task's name, its id and a maximum cost time; the setter replaces the
 * maximum outright, so keeping it the largest value seen is up to the caller.
 */
package com.branevan.sdk.monitor.task;

import com.branevan.sdk.monitor.comm.Status;

/**
 * Status of one scheduled task: its recent events plus the longest run time seen.
 */
public class KernalTaskMontorUnit extends Status {

	private static final long serialVersionUID = 1L;

	private String taskName;
	private String taskId;
	private long maxCostTime = 0;

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public long getMaxCostTime() {
		return maxCostTime;
	}

	public void setMaxCostTime(long maxCostTime) {
		this.maxCostTime = maxCostTime;
	}
}
