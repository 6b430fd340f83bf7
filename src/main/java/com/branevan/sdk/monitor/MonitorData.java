/*
 * Carries one monitoring snapshot: a capture time, its formatted text, and the data for each area,
 * which MonitorContext.onClock fills through the setters. Any area left unset stays null, such as
 * the JVM data when probing failed.
 */
package com.branevan.sdk.monitor;

import com.branevan.sdk.monitor.controller.ControllerMonitorData;
import com.branevan.sdk.monitor.datasoruce.DataSourceMonitorData;
import com.branevan.sdk.monitor.jvm.JVMMonitorData;
import com.branevan.sdk.monitor.repository.RepositoryMonitorData;
import com.branevan.sdk.monitor.rpc.RpcMonitorData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MonitorData {
	/**
	 * Taken when the object is created, in milliseconds since the epoch; the constructor then
	 * formats it into timeText.
	 */
	private long time = System.currentTimeMillis();
	private String timeText;
	private JVMMonitorData jvmMonitorData;
	private ControllerMonitorData controllerMonitorData;
	private DataSourceMonitorData dataSourceMonitorData;
	private RpcMonitorData rpcMonitorData;
	private RepositoryMonitorData repositoryMonitorData;
	
	public MonitorData() 
	{
		// The pattern gives year/month/day, 24-hour time and milliseconds in the JVM's default
		// time zone. A new formatter per object avoids sharing a SimpleDateFormat, which is not
		// thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss SSS");
		timeText = formatter.format(new Date(this.time));
	}

	public long getTime() {
		return time;
	}

	/**
	 * Changes only the number; timeText keeps the text formatted at construction until setTimeText
	 * is called.
	 */
	public void setTime(long time) {
		this.time = time;
	}

	public String getTimeText() {
		return timeText;
	}

	public void setTimeText(String timeText) {
		this.timeText = timeText;
	}

	public JVMMonitorData getJvmMonitorData() {
		return jvmMonitorData;
	}

	public void setJvmMonitorData(JVMMonitorData jvmMonitorData) {
		this.jvmMonitorData = jvmMonitorData;
	}

	public ControllerMonitorData getControllerMonitorData() {
		return controllerMonitorData;
	}

	public void setControllerMonitorData(
			ControllerMonitorData controllerMonitorData) {
		this.controllerMonitorData = controllerMonitorData;
	}

	public DataSourceMonitorData getDataSourceMonitorData() {
		return dataSourceMonitorData;
	}

	public void setDataSourceMonitorData(
			DataSourceMonitorData dataSourceMonitorData) {
		this.dataSourceMonitorData = dataSourceMonitorData;
	}

	public RpcMonitorData  getRpcMonitorData() {
		return rpcMonitorData;
	}

	public void setRpcMonitorData( RpcMonitorData  rpcMonitorData) {
		this.rpcMonitorData = rpcMonitorData;
	}

	public RepositoryMonitorData getRepositoryMonitorData() {
		return repositoryMonitorData;
	}

	public void setRepositoryMonitorData(RepositoryMonitorData repositoryMonitorData) {
		this.repositoryMonitorData = repositoryMonitorData;
	}
	
	
}
