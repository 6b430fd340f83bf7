/*
 * Plain snapshot of one data source for one monitoring period, filled by
 * OneDataSourceMonitorElement.getMonitorData. It holds the event counts and closed-connection
 * costs gathered by that element, plus pool and thread-pool state read from a c3p0
 * ComboPooledDataSource at snapshot time. The pool state fields stay 0 when the data source is not
 * a ComboPooledDataSource or when reading it fails.
 */
package com.branevan.sdk.monitor.datasoruce;

import com.branevan.sdk.monitor.comm.MonitorData;
import com.branevan.sdk.monitor.comm.ReqRspMonitorData;

public class OneDataSourceMonitorData extends MonitorData {
	private static final long serialVersionUID = 1L;

	/**
	 * Equals the key under which DataSourceMonitorData stores this snapshot, since the element is
	 * created with that name.
	 */
	private String beanName; // 数据源名称

	/**
	 * Request count and success and failure costs of connection acquisition, taken from the
	 * element's ReqRspMonitorElement.
	 */
	private ReqRspMonitorData getConnectionMonitorData; // 在监控周期内获取连接的响应时间指标

	/**
	 * Also the divisor for avgLifeOfClosedConnection.
	 */
	private long closeConnectionCount; // 在监控周期内连接关闭次数是指标
	private long commitConnectionCount; // 在监控的周期内,提交连接的个数
	private long rollbackCount; // 在监控的周期内,回滚事务的个数

	/**
	 * Integer division of the summed close costs by closeConnectionCount, e.g. costs 10 and 15
	 * give 12; it is 0 when nothing was closed or the sum is 0.
	 */
	private long avgLifeOfClosedConnection; // 在监控周期内,平均每个连接被占用的时间
	private long maxLifeOfClosedConnection; // 在监控周期内,单个连接最长被占用时间
	/**
	 * Both min and max stay 0 when no connection was closed in the period.
	 */
	private long minLifeOfClosedConnection; // 在监控周期内,单个连接最短被占用时间

	private long numBusyConnections; // 正在使用的连接数
	private long numConnections; // 包括busy+idle
	private long numIdleConnections; // 目前还空闲的连接数
	private long numAwaitingCheckout; // 在监控周期开始时的等待数
	private long numUnclosedOrphanedConnections; // 没有关闭的连接数
	/**
	 * A difference against the cumulative c3p0 count seen at the previous snapshot of the same
	 * name, not a running total; e.g. a cumulative 7 after 5 gives 2.
	 */
	private long numFailedCheckout; // 在监控的周期内,获取失败的个数

	/**
	 * This field and the next two are read from the c3p0 helper thread pool: pending tasks, active
	 * threads and idle threads.
	 */
	private long numTasksPending;

	private long numActiveThreads;

	private long numIdleThreads;

	private long maxPoolSize; // 最大连接个数

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public long getNumBusyConnections() {
		return numBusyConnections;
	}

	public void setNumBusyConnections(long numBusyConnections) {
		this.numBusyConnections = numBusyConnections;
	}

	public long getNumConnections() {
		return numConnections;
	}

	public void setNumConnections(long numConnections) {
		this.numConnections = numConnections;
	}

	public long getNumIdleConnections() {
		return numIdleConnections;
	}

	public void setNumIdleConnections(long numIdleConnections) {
		this.numIdleConnections = numIdleConnections;
	}

	public long getNumAwaitingCheckout() {
		return numAwaitingCheckout;
	}

	public void setNumAwaitingCheckout(long numAwaitingCheckout) {
		this.numAwaitingCheckout = numAwaitingCheckout;
	}

	public long getNumUnclosedOrphanedConnections() {
		return numUnclosedOrphanedConnections;
	}

	public void setNumUnclosedOrphanedConnections(long numUnclosedOrphanedConnections) {
		this.numUnclosedOrphanedConnections = numUnclosedOrphanedConnections;
	}

	public long getNumFailedCheckout() {
		return numFailedCheckout;
	}

	public void setNumFailedCheckout(long numFailedCheckout) {
		this.numFailedCheckout = numFailedCheckout;
	}

	public long getNumTasksPending() {
		return numTasksPending;
	}

	public void setNumTasksPending(long numTasksPending) {
		this.numTasksPending = numTasksPending;
	}

	public long getNumActiveThreads() {
		return numActiveThreads;
	}

	public void setNumActiveThreads(long numActiveThreads) {
		this.numActiveThreads = numActiveThreads;
	}

	public long getNumIdleThreads() {
		return numIdleThreads;
	}

	public void setNumIdleThreads(long numIdleThreads) {
		this.numIdleThreads = numIdleThreads;
	}

	public long getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(long maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	/**
	 * The getter name starts with get twice because the field name itself begins with get.
	 */
	public ReqRspMonitorData getGetConnectionMonitorData() {
		return getConnectionMonitorData;
	}

	public void setGetConnectionMonitorData(ReqRspMonitorData getConnectionMonitorData) {
		this.getConnectionMonitorData = getConnectionMonitorData;
	}

	public long getCloseConnectionCount() {
		return closeConnectionCount;
	}

	public void setCloseConnectionCount(long closeConnectionCount) {
		this.closeConnectionCount = closeConnectionCount;
	}

	public long getCommitConnectionCount() {
		return commitConnectionCount;
	}

	public void setCommitConnectionCount(long commitConnectionCount) {
		this.commitConnectionCount = commitConnectionCount;
	}

	public long getRollbackCount() {
		return rollbackCount;
	}

	public void setRollbackCount(long rollbackCount) {
		this.rollbackCount = rollbackCount;
	}

	public long getAvgLifeOfClosedConnection() {
		return avgLifeOfClosedConnection;
	}

	public void setAvgLifeOfClosedConnection(long avgLifeOfClosedConnection) {
		this.avgLifeOfClosedConnection = avgLifeOfClosedConnection;
	}

	public long getMaxLifeOfClosedConnection() {
		return maxLifeOfClosedConnection;
	}

	public void setMaxLifeOfClosedConnection(long maxLifeOfClosedConnection) {
		this.maxLifeOfClosedConnection = maxLifeOfClosedConnection;
	}

	public long getMinLifeOfClosedConnection() {
		return minLifeOfClosedConnection;
	}

	public void setMinLifeOfClosedConnection(long minLifeOfClosedConnection) {
		this.minLifeOfClosedConnection = minLifeOfClosedConnection;
	}

}
