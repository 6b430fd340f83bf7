/*
 * Accumulates one data source's events for one monitoring period: close count, busy-time sum,
 * minimum and maximum, commit and rollback counts, and connection acquisition timing.
 * getMonitorData combines these with the current state of the pool, read from a c3p0
 * ComboPooledDataSource looked up by bean name. Counters are atomic; min, max and their init flag
 * are guarded by the instance lock, which the reader also takes.
 */
package com.branevan.sdk.monitor.datasoruce;

import com.branevan.sdk.monitor.comm.MonitorElement;
import com.branevan.sdk.monitor.comm.ReqRspMonitorElement;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OneDataSourceMonitorElement implements MonitorElement<OneDataSourceMonitorData> {
	protected static Logger logger = LoggerFactory.getLogger(OneDataSourceMonitorElement.class);
	/**
	 * Static so the failed-checkout baseline outlives each element, which DataSourceMonitorUnit
	 * replaces on every onClock; keyed by bean name.
	 */
	static ConcurrentHashMap<String, Long> lastFailCheckOutCount = new ConcurrentHashMap<String, Long>();
	private String beanName; // 数据源名称

	private AtomicLong closeConnectionCount = new AtomicLong(0);
	private AtomicLong commitCount = new AtomicLong(0);
	private AtomicLong rollbackCount = new AtomicLong(0);
	private AtomicLong totalConnectionBusyCost = new AtomicLong(0);
	private long connectionBusyMaxCost = 0; // 最大被占用时间
	private long connectionBusyMinCost = 0; // 最小被占用时间
	/**
	 * False until the first close, which seeds both min and max with its cost so min does not stay
	 * at its initial 0.
	 */
	private boolean inited = false;

	/**
	 * Exposed through getAquireConnectionMonitorElement and snapshotted as
	 * getConnectionMonitorData.
	 */
	private ReqRspMonitorElement getConnection = new ReqRspMonitorElement();

	public OneDataSourceMonitorElement(String beanName) {
		this.beanName = beanName;
	}

	public void addCloseConnectionCount(long cost) {
		closeConnectionCount.incrementAndGet();
		totalConnectionBusyCost.addAndGet(cost);
		synchronized (this) {
			if (inited) {
				// E.g. costs 50, 20, 80: the first seeds both to 50, then 20 lowers min, then 80
				// raises max.
				if (connectionBusyMaxCost < cost) {
					connectionBusyMaxCost = cost;
				} else if (connectionBusyMinCost > cost) {
					connectionBusyMinCost = cost;
				}
			} else {
				inited = true;
				connectionBusyMaxCost = cost;
				connectionBusyMinCost = cost;
			}
		}
	}

	public void addCommitCount() {
		commitCount.incrementAndGet();
	}

	public void addRollbackCount() {
		rollbackCount.incrementAndGet();
	}

	public ReqRspMonitorElement getAquireConnectionMonitorElement() {
		return getConnection;
	}

	public OneDataSourceMonitorData getMonitorData() {
		OneDataSourceMonitorData data = new OneDataSourceMonitorData();
		data.setBeanName(beanName);
		data.setGetConnectionMonitorData(getConnection.getMonitorData());

		// close
		data.setCloseConnectionCount(closeConnectionCount.get());
		data.setCommitConnectionCount(commitCount.get());
		data.setRollbackCount(rollbackCount.get());
		// Guards the division against a zero close count.
		if (totalConnectionBusyCost.get() == 0 || closeConnectionCount.get() == 0) {
			data.setAvgLifeOfClosedConnection(0);
		} else {
			data.setAvgLifeOfClosedConnection(totalConnectionBusyCost.get() / closeConnectionCount.get());
		}
		synchronized (this) {
			data.setMaxLifeOfClosedConnection(connectionBusyMaxCost); // 单个连接断开时,与上一次监控点相比,此项不精确
			data.setMinLifeOfClosedConnection(connectionBusyMinCost);
		}
		// current status
		try {
			DataSource tempDs = PlatformContextInternal.getDataSourceRegister().getSpringDataSourceByBeanName(beanName);
			if (tempDs instanceof ComboPooledDataSource) {
				ComboPooledDataSource ds = (ComboPooledDataSource) tempDs;
				data.setNumActiveThreads(ds.getThreadPoolNumActiveThreads());
				data.setNumAwaitingCheckout(ds.getNumThreadsAwaitingCheckoutDefaultUser());
				data.setNumBusyConnections(ds.getNumBusyConnections());
				data.setNumConnections(ds.getNumConnections());
				data.setNumIdleConnections(ds.getNumIdleConnections());
				data.setNumUnclosedOrphanedConnections(ds.getNumUnclosedOrphanedConnections());
				data.setMaxPoolSize(ds.getMaxPoolSize());

				// 线程池相关的参数
				data.setNumIdleThreads(ds.getThreadPoolNumIdleThreads());
				data.setNumTasksPending(ds.getThreadPoolNumTasksPending());

				// c3p0提供的是累计的checkout失败次数,这里取与上一次采集相比的差值
				long numFailedCheckout = ds.getNumFailedCheckoutsDefaultUser();
				Long lastFailCheckOutCountV =lastFailCheckOutCount.get(beanName);
				// The first snapshot for a name has no baseline, so the whole cumulative count is
				// reported.
				if(lastFailCheckOutCountV==null){
					lastFailCheckOutCountV = new Long(0);
				}
				data.setNumFailedCheckout(numFailedCheckout - lastFailCheckOutCountV); 
				lastFailCheckOutCount.put(beanName, numFailedCheckout);
				
			}

		} catch (Throwable e) {
			// A failure while reading the pool is logged and the snapshot is still returned with
			// the pool fields set so far; the rest stay 0.
			logger.error("", e);
		}

		return data;
	}
}
