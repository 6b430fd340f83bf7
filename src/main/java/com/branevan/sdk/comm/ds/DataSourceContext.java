/*
 * Keeps a mark per thread saying that the current thread's work should use the async data source.
 */
package com.branevan.sdk.comm.ds;

/**
 * Per-thread flag: this thread's work should use the async data source.
 */
public class DataSourceContext {

	private static final ThreadLocal<Boolean> useAsyncDataSource = new ThreadLocal<Boolean>();

	public static void setUseAsyncDataSource() {
		useAsyncDataSource.set(Boolean.TRUE);
	}

	/**
	 * Removes the entry instead of setting it to false, so a pooled thread does not carry the mark
	 * into its next task.
	 */
	public static void clear() {
		useAsyncDataSource.remove();
	}
}
