/*
 * Declares lookup of a thread pool by its pool name.
 */
package com.branevan.sdk.comm.pool;

/**
 * 线程池管理器
 */
public interface ThreadPoolMgr {
	ThreadPool getThreadPool(String poolName);
}
