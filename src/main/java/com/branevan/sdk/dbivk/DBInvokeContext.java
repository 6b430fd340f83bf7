/*
 * Registry and launcher for database-driven invocation processors. Definitions, or factories that
 * yield them, and invocation methods are registered first, for example by export(), which passes
 * beans to DBInvokeMethodExporter. start() then builds and starts one DBInvokeProcessor per
 * definition. Executors later look up methods by processor id, type and method name. The
 * registries are static and shared by every instance, while a thread-local map carries per-task
 * settings.
 */
package com.branevan.sdk.dbivk;

import com.branevan.sdk.dbivk.spi.DBInvokeProcessorMethod;
import com.branevan.sdk.dbivk.spi.ProcessorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DBInvokeContext {

	/**
	 * Keys are "processorId|processorType|method"; registering a second method under the same key
	 * replaces the first.
	 */
	private static ConcurrentHashMap<String, DBInvokeProcessorMethod> processor2MethodMap = new ConcurrentHashMap<String, DBInvokeProcessorMethod>();
	private static List<DBInvokeProcessor> processorList = new ArrayList<DBInvokeProcessor>();
	/**
	 * Holds only Defination and DefinationMethodFactory entries, the two types the register
	 * methods add, which start() tells apart with instanceof.
	 */
	private static List processorDefinationList = new ArrayList();
	private static DBInvokeMethodExporter export = new DBInvokeMethodExporter();
	/**
	 * DBInvokeExecuter clears this in its finally block, so a setting made during one task does
	 * not carry over to the next task run on the same thread.
	 */
	private static ThreadLocal data = new ThreadLocal();

	/**
	 * The value is stored as given; removeDBInvokeTaskLock divides it by 1000 with long division,
	 * so 60000 becomes 60 and 1500 becomes 1.
	 */
	public static void setDelay4FlagTimeGap(long second) {
		HashMap m = (HashMap) data.get();
		if (m == null) {
			m = new HashMap();
			data.set(m);
		}
		m.put("Delay4FlagTimeGap", second);
	}

	/**
	 * Falls back to 60000 both when the thread has no map and when the map lacks the key.
	 */
	public static Long getDelay4FlagTimeGap() {
		HashMap m = (HashMap) data.get();
		if (m == null)
			return 60 * 1000L;
		Long l = (Long) m.get("Delay4FlagTimeGap");
		if (l == null)
			return 60000L;
		else
			return l;
	}

	public static void clearThreadContext() {
		data.remove();
	}

	public void start() {
		for (Object d : processorDefinationList) {
			if (d instanceof Defination) {
				start((Defination) d);
			} else {
				DefinationMethodFactory factory = (DefinationMethodFactory) d;
				Defination defination = factory.getDefination();
				// A factory that yields null is skipped rather than treated as an error.
				if (defination != null) {
					start(defination);
				}
			}
		}
	}

	/**
	 * Maps a business number to a group in 0..99: a hash code of -237 gives -237 % 100 = -37,
	 * returned as 37.
	 */
	public int getGrp(String bizNum) {
		int code = bizNum.hashCode() % 100;
		return Math.abs(code);
	}

	public synchronized void export(Object bean) {
		export.export(bean);
	}

	public synchronized void register(DefinationMethodFactory defination) {
		processorDefinationList.add(defination);
	}

	public synchronized void register(Defination defination) {
		processorDefinationList.add(defination);
	}

	/**
	 * String.valueOf turns a null processor id into "null", the same way
	 * getDBInvokeProcessorMethod builds its lookup key.
	 */
	public synchronized void register(DBInvokeProcessorMethod method) {
		processor2MethodMap.put(new StringBuilder(String.valueOf(method.getProcessorId())).append("|").append(method.getProcessorType()).append("|")
				.append(method.getMethod()).toString(), method);
	}

	/**
	 * The required fields are checked before the try block, so these exceptions are thrown
	 * unwrapped, while later failures are wrapped in RuntimeException.
	 */
	public void start(Defination defination) {
		if (defination.getDataSource() == null)
			throw new RuntimeException("DBInvokeProcessorDefination DataSource Can't be null");
		if (defination.getProcessorId() == null)
			throw new RuntimeException("DBInvokeProcessorDefination ProcessorId Can't be null");
		if (defination.getProcessorType() == null)
			throw new RuntimeException("DBInvokeProcessorDefination ProcessorType Can't be null");
		if (defination.getInvokeTable() == null)
			throw new RuntimeException("DBInvokeProcessorDefination TaskTable Can't be null");
		if (defination.getSyncTable() == null)
			throw new RuntimeException("DBInvokeProcessorDefination SyncTable Can't be null");
		try {
			DBInvokeProcessor impl = new DBInvokeProcessor();
			impl.setDataSourceName(defination.getDataSource());
			impl.setDBInvokeRequestTable(defination.getInvokeTable());
			impl.setClusterInstanceSyncTable(defination.getSyncTable());
			impl.setThreadPoolCorePoolSize(defination.getThreadPoolCorePoolSize());
			impl.setThreadPoolMaxNumPoolSize(defination.getThreadPoolMaxNumPoolSize());
			impl.setThreadPoolKeepLiveTime(defination.getThreadPoolKeepLiveTime());
			impl.setThreadPoolCommandQueueSize(defination.getThreadPoolCommandQueueSize());
			impl.setLoadMaxDBInvokeCountPreQuery(defination.getLoadMaxDBInvokeCountPreQuery());
			impl.setNeedLoadDBInvokeQueueCount(defination.getNeedLoadDBInvokeQueueCount());
			impl.setMaxTryCount(defination.getMaxTryCount());
			impl.setMaxGrp(defination.getMaxGrp());
			impl.setProcessorId(defination.getProcessorId());
			impl.setProcessorType(defination.getProcessorType());
			// The processor is listed before start runs, so it stays in the list even if start
			// throws.
			processorList.add(impl);
			impl.start();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public DBInvokeProcessorMethod getDBInvokeProcessorMethod(String processorId, ProcessorType processorType, String method) {
		return processor2MethodMap.get(new StringBuilder(String.valueOf(processorId)).append("|").append(processorType).append("|")
				.append(method).toString());
	}

}
