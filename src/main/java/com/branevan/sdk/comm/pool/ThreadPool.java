/*
 * Declares task submission to a pool, returning a Future for each submitted task.
 */
package com.branevan.sdk.comm.pool;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 线程池
 */
public interface ThreadPool {

	Future submit(Runnable task);

	<T> Future<T> submit(Callable<T> task);

	<T> Future<T> submit(Runnable task, T val);
}
