/*
 * Runs one queued database invocation on a worker thread. It looks up the method registered for
 * the processor's id and type and the invocation's method name, then calls it with the invocation
 * id. It then updates the invocation's lock row: removeDBInvokeTaskLock on success, or
 * releaseDBInvokeTaskLock with the error text on failure, each tried up to five times. The queue
 * is always told the task finished, and per-thread state (invoke context, data source choice, log
 * buffer) is always cleared afterwards.
 */
package com.branevan.sdk.dbivk;

import com.branevan.sdk.comm.ds.DataSourceContext;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.dbivk.spi.DBInvoke;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.platform.comm.ThreadLogBuffer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBInvokeExecuter implements Runnable {

	private static Logger logger = LoggerFactory.getLogger(DBInvokeExecuter.class);
	private DBInvoke invoke;
	private DBInvokeProcessor dbInvokeProcessor;

	DBInvokeExecuter(DBInvoke invoke, DBInvokeProcessor dbInvokeProcessor) {
		this.invoke = invoke;
		this.dbInvokeProcessor = dbInvokeProcessor;
	}

	public void run() {

		try {
			// The log buffer is started first, so its start time covers the whole task for the
			// 5000 ms warning below.
			PlatformContextInternal.initThreadLogBuffer();
			DataSourceContext.setUseAsyncDataSource();
			try {
				// If no method is registered, the lookup yields null and the call throws. Control
				// then lands in the failure branch, which releases the lock with that error.
				PlatformContext.getDBInvokeContext().getDBInvokeProcessorMethod(this.dbInvokeProcessor.getProcessorId(), this.dbInvokeProcessor.getProcessorType(),
						this.invoke.getMethod()).invoke(this.invoke.getInvokeId());
				// Cleanup is retried after waits of 2, 5, 8 and 10 seconds, five attempts in all.
				// The lock is reported as not cleared only when the last attempt fails, and the
				// first failure is not logged.
				try {
					removeDBInvokeTaskLock();
				} catch (Throwable e) {
					try {
						Thread.sleep(2000L);
						removeDBInvokeTaskLock();
					} catch (Throwable e1) {
						logger.error(e1.getMessage(), e1);
						try {
							Thread.sleep(5000L);
							removeDBInvokeTaskLock();
						} catch (Throwable e2) {
							logger.error(e2.getMessage(), e2);
							try {
								Thread.sleep(8000L);
								removeDBInvokeTaskLock();
							} catch (Throwable e3) {
								logger.error(e3.getMessage(), e3);
								try {
									Thread.sleep(10000L);
									removeDBInvokeTaskLock();
								} catch (Throwable e4) {
									logger.error(e4.getMessage(), e4);
									logger.error(new StringBuilder(String.valueOf(this.dbInvokeProcessor.getProcessorId())).append("InvokeId=")
											.append(this.invoke.getInvokeId()).append("  锁未正常清理！").toString());
									PlatformContext.writerThreadLogBuffer(new StringBuilder(String.valueOf(this.dbInvokeProcessor.getProcessorId()))
											.append("InvokeId=").append(this.invoke.getInvokeId()).append("  锁未正常清理！").toString());
								}
							}
						}
					}
				}
			} catch (Throwable e) {
				logger.error(
						new StringBuilder(String.valueOf(this.dbInvokeProcessor.getProcessorId())).append("[Method=").append(this.invoke.getMethod())
								.append("][InvokeId=").append(this.invoke.getInvokeId()).append("]").append(e.getMessage()).toString(), e);
				PlatformContext.writerThreadLogBuffer(new StringBuilder(String.valueOf(this.dbInvokeProcessor.getProcessorId())).append("[Method=")
						.append(this.invoke.getMethod()).append("][InvokeId=").append(this.invoke.getInvokeId()).append("]").append(e.getMessage()).toString());
				// getSimpleMessage is rebuilt on each retry, so every attempt logs the full
				// message again under a fresh LogItemId.
				try {
					releaseDBInvokeTaskLock(getSimpleMessage(e));
				} catch (Throwable e1) {
					logger.error(e1.getMessage(), e1);
					try {
						Thread.sleep(2000L);
						releaseDBInvokeTaskLock(getSimpleMessage(e));
					} catch (Throwable e2) {
						logger.error(e2.getMessage(), e2);
						try {
							Thread.sleep(5000L);
							releaseDBInvokeTaskLock(getSimpleMessage(e));
						} catch (Throwable e3) {
							logger.error(e3.getMessage(), e3);
							try {
								Thread.sleep(8000L);
								releaseDBInvokeTaskLock(getSimpleMessage(e));
							} catch (Throwable e4) {
								logger.error(e4.getMessage(), e4);
								try {
									Thread.sleep(10000L);
									releaseDBInvokeTaskLock(getSimpleMessage(e));
								} catch (Throwable e5) {
									logger.error(e5.getMessage(), e5);
									logger.error(new StringBuilder(String.valueOf(this.dbInvokeProcessor.getProcessorId())).append("InvokeId=")
											.append(this.invoke.getInvokeId()).append("  锁未正常释放！").toString());
									PlatformContext.writerThreadLogBuffer(new StringBuilder(String.valueOf(this.dbInvokeProcessor.getProcessorId())).append("InvokeId=")
											.append(this.invoke.getInvokeId()).append("  锁未正常释放！").toString());
								}
							}
						}
					}
				}
			} finally {
				// Runs whether the task and the lock update succeeded or failed, so the queue
				// always learns the invocation is done.
				notifySync();
			}
		} finally {
			{
				// Each cleanup step has its own try, so a failure in one still lets the rest run.
				// The slow-task warning is written before the buffer is output, so it appears in
				// that output.
				try {
					DBInvokeContext.clearThreadContext();
				} catch (Throwable e) {
					logger.error("DataSourceContext clear", e);
				}
				try {
					DataSourceContext.clear();
				} catch (Throwable e) {
					logger.error("DataSourceContext clear", e);
				}
				try {
					ThreadLogBuffer buffer = PlatformContextInternal.getThreadLogBufferObject();
					if (buffer != null && System.currentTimeMillis() - buffer.getStartTime() > 5000L) {
						PlatformContext.writerThreadLogBuffer("SDK Warn DBInvoke Task Cost > 5000 ms");
					}
				} catch (Throwable e) {
					logger.error("getThreadLogBuffer", e);
				}
				try {
					PlatformContextInternal.outputThreadLogBuffer();
				} catch (Throwable e) {
					logger.error("getThreadLogBuffer", e);
				}
				try {
					PlatformContextInternal.clearThreadLogBuffer();
				} catch (Throwable e) {
					logger.error("clearThreadLogBuffer", e);
				}
			}
		}
	}

	private void releaseDBInvokeTaskLock(String failMessage) throws SQLException {
		if (failMessage != null) {
			String uuid = UUID.randomUUID().toString();
			System.err.println(new StringBuilder("\r\n[LogItemId=").append(uuid).append("]\r\n").append(failMessage).append("\r\n").toString());
			logger.error(new StringBuilder("\r\n[LogItemId=").append(uuid).append("]\r\n").append(failMessage).append("\r\n").toString());
			PlatformContext
					.writerThreadLogBuffer(new StringBuilder("\r\n[LogItemId=").append(uuid).append("]\r\n").append(failMessage).append("\r\n").toString());
			// Example: a 3000-character message keeps its first 1024 characters plus a
			// [LogItemId=...] tag, which ties the stored row to the full text logged just above.
			if (failMessage.length() > 1024)
				failMessage = new StringBuilder(String.valueOf(failMessage.substring(0, 1024))).append("[LogItemId=").append(uuid).append("]").toString();
		}
		Connection c = null;
		PreparedStatement ps = null;
		try {
			c = this.dbInvokeProcessor.getDataSource().getConnection();
			ps = c.prepareStatement(this.dbInvokeProcessor.getReleaseDBInvokeLockSQL());
			// Parameters follow the release SQL: the heartbeat's lock life time (10 by default),
			// then the failure message, then the invocation id.
			ps.setInt(1, this.dbInvokeProcessor.getDBInvokeLockHeartBeet().getLockLifeTime());
			ps.setString(2, failMessage);
			ps.setString(3, this.invoke.getInvokeId());
			ps.executeUpdate();
		} finally {
			if (ps != null)
				try {
					ps.close();
				} catch (Throwable e) {
					logger.error("", e);
				}
			if (c != null)
				try {
					c.close();
				} catch (Throwable e) {
					logger.error("", e);
				}
		}
	}

	private void removeDBInvokeTaskLock() throws SQLException {
		Connection c = null;
		PreparedStatement ps = null;
		try {
			c = this.dbInvokeProcessor.getDataSource().getConnection();
			ps = c.prepareStatement(this.dbInvokeProcessor.getRemoveDBInvokeLockSQL());
			// The division is integral before binding as a double: the default 60000 binds as
			// 60.0, and 1500 binds as 1.0.
			ps.setDouble(1, DBInvokeContext.getDelay4FlagTimeGap() / 1000L);
			ps.setString(2, this.invoke.getInvokeId());
			ps.executeUpdate();
		} finally {
			if (ps != null)
				try {
					ps.close();
				} catch (Throwable e) {
					logger.error("", e);
				}
			if (c != null)
				try {
					c.close();
				} catch (Throwable e) {
					logger.error("", e);
				}
		}
	}

	private void notifySync() {
		this.dbInvokeProcessor.getDBInvokeQueue().nofityDBInvokeExecuteFinished(this.invoke);
	}

	/**
	 * Writes one line per exception in the cause chain, outermost first, printing a null message
	 * as "null", then appends Util.print(e). Example: a wrapper with message "a" around a cause
	 * with no message gives "a\r\nnull\r\n" followed by the printed e.
	 */
	private String getSimpleMessage(Throwable e) {
		StringBuffer buf = new StringBuffer();
		Throwable cause = e;
		do {
			buf.append(new StringBuilder(String.valueOf(cause.getMessage())).append("\r\n").toString());
			cause = cause.getCause();
		} while (cause != null);
		buf.append(Util.print(e));
		return buf.toString();
	}

}
