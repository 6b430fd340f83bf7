/*
 * Holds processor settings with defaults: the data source name, the table names, thread pool
 * sizing, load limits, the retry cap, the group count, and the processor id and type. It only
 * stores these values and has no logic of its own.
 */
package com.branevan.sdk.dbivk;

import com.branevan.sdk.dbivk.spi.ProcessorType;

public class Defination {

	/**
	 * A name held as a String, not a connection pool object.
	 */
	String dataSource;

	String invokeTable;

	String syncTable;

	/**
	 * Defaults for the pool settings; each applies unless its setter is called.
	 */
	int threadPoolCorePoolSize = 5;
	int threadPoolMaxNumPoolSize = 100;
	int threadPoolKeepLiveTime = 5;
	int threadPoolCommandQueueSize = 2400;

	/**
	 * Default upper limit of 200 on invokes read per query.
	 */
	int loadMaxDBInvokeCountPreQuery = 200;

	int needLoadDBInvokeQueueCount = 1000;

	int maxTryCount = 100;

	/**
	 * Default group count. The loader's range math treats a maxGrp value as exclusive, so 100
	 * would give groups 0..99.
	 */
	int maxGrp = 100;

	String processorId;
	
	/**
	 * No default; this stays null until it is set.
	 */
	ProcessorType processorType;
	
	

	public ProcessorType getProcessorType() {
		return processorType;
	}

	public void setProcessorType(ProcessorType processorType) {
		this.processorType = processorType;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getInvokeTable() {
		return invokeTable;
	}

	/**
	 * The parameter named taskTable sets invokeTable.
	 */
	public void setInvokeTable(String taskTable) {
		this.invokeTable = taskTable;
	}

	public String getSyncTable() {
		return syncTable;
	}

	public void setSyncTable(String syncTable) {
		this.syncTable = syncTable;
	}

	public int getThreadPoolCorePoolSize() {
		return threadPoolCorePoolSize;
	}

	public void setThreadPoolCorePoolSize(int threadPoolCorePoolSize) {
		this.threadPoolCorePoolSize = threadPoolCorePoolSize;
	}

	public int getThreadPoolMaxNumPoolSize() {
		return threadPoolMaxNumPoolSize;
	}

	public void setThreadPoolMaxNumPoolSize(int threadPoolMaxNumPoolSize) {
		this.threadPoolMaxNumPoolSize = threadPoolMaxNumPoolSize;
	}

	public int getThreadPoolKeepLiveTime() {
		return threadPoolKeepLiveTime;
	}

	public void setThreadPoolKeepLiveTime(int threadPoolKeepLiveTime) {
		this.threadPoolKeepLiveTime = threadPoolKeepLiveTime;
	}

	public int getThreadPoolCommandQueueSize() {
		return threadPoolCommandQueueSize;
	}

	public void setThreadPoolCommandQueueSize(int threadPoolCommandQueueSize) {
		this.threadPoolCommandQueueSize = threadPoolCommandQueueSize;
	}

	public int getLoadMaxDBInvokeCountPreQuery() {
		return loadMaxDBInvokeCountPreQuery;
	}

	public void setLoadMaxDBInvokeCountPreQuery(
			int loadMaxDBInvokeCountPreQuery) {
		this.loadMaxDBInvokeCountPreQuery = loadMaxDBInvokeCountPreQuery;
	}

	public int getNeedLoadDBInvokeQueueCount() {
		return needLoadDBInvokeQueueCount;
	}

	public void setNeedLoadDBInvokeQueueCount(int needLoadDBInvokeQueueCount) {
		this.needLoadDBInvokeQueueCount = needLoadDBInvokeQueueCount;
	}

	public int getMaxTryCount() {
		return maxTryCount;
	}

	public void setMaxTryCount(int maxTryCount) {
		this.maxTryCount = maxTryCount;
	}

	public int getMaxGrp() {
		return maxGrp;
	}

	public void setMaxGrp(int maxGrp) {
		this.maxGrp = maxGrp;
	}

	public String getProcessorId() {
		return processorId;
	}

	public void setProcessorId(String processorId) {
		this.processorId = processorId;
	}

}
