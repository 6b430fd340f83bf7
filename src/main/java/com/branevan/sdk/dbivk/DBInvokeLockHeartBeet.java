/*
 * Keeps this processor instance's locks alive by running the heartbeat update on a background
 * thread every 5 seconds, binding a lock life time of 10 and the processor instance id. Nothing
 * runs until start() creates and launches that thread, and each call to start() builds a new
 * thread.
 */
package com.branevan.sdk.dbivk;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBInvokeLockHeartBeet {

	private static Logger logger = LoggerFactory.getLogger(DBInvokeLockHeartBeet.class);
	private Thread thread;
	private long heartBeetGap = 5000L;
	private DBInvokeProcessor dbInvokeProcessor;
	/**
	 * Also bound as the first parameter of the release SQL in DBInvokeExecuter.
	 */
	private int lockLifeTime = 10;

	DBInvokeLockHeartBeet(DBInvokeProcessor dbInvokeProcessor) {
		this.dbInvokeProcessor = dbInvokeProcessor;
	}

	private void init() {
		this.thread = new Thread(new Runnable() {
			public void run() {
				logger.info(new StringBuilder("DBInvokeLockHeartBeet[").append(dbInvokeProcessor.getProcessorId())
						.append("] Started!").toString());
				// The loop never exits. keepLockHeartBeet catches its own errors, so this catch
				// mostly sees an interrupted sleep and waits 1 second before the next beat.
				do {
					try {
						keepLockHeartBeet();
						Thread.sleep(heartBeetGap);
					} catch (Throwable e) {
						logger.error("", e);
						try {
							Thread.sleep(1000L);
						} catch (Throwable e1) {
							logger.error("", e1);
						}
					}
				} while (true);
			}
		});
		this.thread.setName(new StringBuilder("DBInvokeLockHeartBeet[").append(this.dbInvokeProcessor.getProcessorId()).append("]").toString());
	}

	int getLockLifeTime() {
		return this.lockLifeTime;
	}

	public void keepLockHeartBeet() {
		try {
			Connection c = null;
			PreparedStatement ps = null;
			try {
				c = this.dbInvokeProcessor.getDataSource().getConnection();
				ps = c.prepareStatement(this.dbInvokeProcessor.getLockHeartBeetSQL());
				ps.setInt(1, this.lockLifeTime);
				ps.setString(2, this.dbInvokeProcessor.getProcessorInstanceId());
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
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
		}
	}

	public void start() {
		init();
		this.thread.start();
	}

}
