/*
 * Holds one instance of each monitoring unit plus per-task units created on demand, and turns each
 * clock tick into a MonitorData snapshot. onClock asks the controller, data source, rpc,
 * repository and, when supported, JVM units for their data. It then runs the online-user session
 * check and publishes the snapshot through an AtomicReference, so getMonitorData returns the
 * latest one. JVM support is probed once at class load, and getMonitorData returns null before the
 * first tick.
 */
package com.branevan.sdk.monitor;

import com.branevan.sdk.monitor.app.AppDefinationMintorUnit;
import com.branevan.sdk.monitor.controller.ControllerMonitorUnit;
import com.branevan.sdk.monitor.datasoruce.DataSourceMonitorUnit;
import com.branevan.sdk.monitor.jvm.JVMMonitorUnit;
import com.branevan.sdk.monitor.repository.RepositoryMonitorUnit;
import com.branevan.sdk.monitor.rpc.RpcMonitorUnit;
import com.branevan.sdk.monitor.task.KernalTaskMontorUnit;
import com.branevan.sdk.monitor.user.OnlineUserUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class MonitorContext {
	protected ConcurrentHashMap<String, KernalTaskMontorUnit> taskMonitorUnits = new ConcurrentHashMap<String, KernalTaskMontorUnit>();
	protected AppDefinationMintorUnit appDefinationMonitorUnit = new AppDefinationMintorUnit();
	protected DataSourceMonitorUnit dataSourceMonitorUnit = new DataSourceMonitorUnit();
	protected RpcMonitorUnit rpcMonitorUnit = new RpcMonitorUnit();
	protected ControllerMonitorUnit controllerMonitorUnit = new ControllerMonitorUnit();
	protected RepositoryMonitorUnit repositoryMonitorUnit = new RepositoryMonitorUnit();
	protected JVMMonitorUnit jVMMonitorUnit = new JVMMonitorUnit();
	protected OnlineUserUnit onlineUserUnit = new OnlineUserUnit();
	protected AtomicReference<MonitorData> monitorData = new AtomicReference<MonitorData>();
	protected static final String MonitorContextClockTask = "MonitorContextClockTask";
	protected static boolean jvmMonitorSupport = false;

	static {
		// The flag becomes true only if both classes load. Any Throwable, such as
		// ClassNotFoundException on a JVM without the com.sun type, leaves it false.
		try {
			Class.forName("java.lang.management.ManagementFactory");
			Class.forName("com.sun.management.OperatingSystemMXBean");
			jvmMonitorSupport = true;
		} catch (Throwable t) {
			
		}
	}

	public JVMMonitorUnit getJVMMonitorUnit() {
		// Callers get null instead of the unit when probing failed, so they must check for null.
		if(jvmMonitorSupport){
			return jVMMonitorUnit;
		}
		return null;
	}

	public OnlineUserUnit getOnlineUserUnit() {
		return onlineUserUnit;
	}

	public DataSourceMonitorUnit getDataSourceMonitorUnit() {
		return dataSourceMonitorUnit;
	}

	public KernalTaskMontorUnit getKernalTaskMonitorUnit(String taskName) {
		KernalTaskMontorUnit unit = taskMonitorUnits.get(taskName);
		if (unit == null) {
			// Double-checked creation: the second lookup under the lock makes two threads asking
			// for the same new name share one unit. The lock-free first get serves names that
			// already exist.
			synchronized (this) {
				unit = taskMonitorUnits.get(taskName);
				if (unit == null) {
					unit = new KernalTaskMontorUnit();
					unit.setTaskName(taskName);
					unit.setTaskId(taskName);
					taskMonitorUnits.put(taskName, unit);
				}
			}
		}

		return unit;
	}
	
	public AppDefinationMintorUnit getAppDefinationMonitorUnit() {
		return appDefinationMonitorUnit;
	}

	public Collection<KernalTaskMontorUnit> getKernalTaskMonitorUnits() {
		// Returns the map's live values view, which reflects later additions;
		// getKernalTaskMontorUnitList returns a copy instead.
		return taskMonitorUnits.values();
	}

	public RpcMonitorUnit getRpcMonitorUnit() {
		return rpcMonitorUnit;
	}

	public ControllerMonitorUnit getControllerMonitorUnit() {
		return controllerMonitorUnit;
	}

	public RepositoryMonitorUnit getRepositoryMonitorUnit() {
		return repositoryMonitorUnit;
	}
	
	 public List<KernalTaskMontorUnit> getKernalTaskMontorUnitList()
	{
		List<KernalTaskMontorUnit> ret = new ArrayList<KernalTaskMontorUnit>();
		ret.addAll(this.taskMonitorUnits.values());
		return ret;
	}

	public void onClock() {
		MonitorData md = new MonitorData();
		md.setControllerMonitorData(this.controllerMonitorUnit.onClock());
		md.setDataSourceMonitorData(this.dataSourceMonitorUnit.onClock());
		md.setRpcMonitorData(this.rpcMonitorUnit.onClock());
		md.setRepositoryMonitorData(this.repositoryMonitorUnit.onClock());
		if(jvmMonitorSupport){
			try{
				// A failure in the JVM unit is swallowed, so the snapshot is still published, with
				// its JVM data left null.
				md.setJvmMonitorData(this.jVMMonitorUnit.onClock());
			}catch(Throwable t){
				
			}
		}
		
		//Test session call 
		onlineUserUnit.testOnlineUserInvalidateSession();
		// Published only after every field is filled, so readers get a complete snapshot.
		monitorData.set(md);
	}
	
	public MonitorData getMonitorData()
	{	
		return this.monitorData.get();
	}
	
}
