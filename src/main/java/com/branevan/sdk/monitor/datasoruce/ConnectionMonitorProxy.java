/*
 * Wraps a JDBC connection so that monitoring counts are taken per bean name while all real work
 * goes to the wrapped connection. Only commit, the two rollbacks and close report anything. Each
 * report goes to whichever DataSourceMonitorElement is current at that moment, found through the
 * platform monitor context. Hold time runs from building the proxy to its first close. Every other
 * method, statement creation included, passes straight through, so work done on the returned
 * statements is not counted here.
 */
package com.branevan.sdk.monitor.datasoruce;

import com.branevan.sdk.platform.comm.PlatformContextInternal;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Connection handed out by DataSourceWapper: delegates everything to the pooled connection and
 * records commits, rollbacks and, on the first close, the time the connection was held.
 */
public class ConnectionMonitorProxy implements Connection {
	/**
	 * Every call ends here and the field is final, so one proxy always maps to one underlying
	 * connection.
	 */
	private final Connection target;
	/**
	 * The key the counts are filed under; it is passed unchanged to every add call on the monitor
	 * element.
	 */
	private final String beanName;
	/**
	 * Set once when the proxy is built, so hold time includes any gap between building the proxy
	 * and the caller's first use of it.
	 */
	private final long checkoutTime = System.currentTimeMillis();
	/**
	 * Guarded by this object's monitor in close; it only stops a second report and does not stop
	 * calls from reaching the target after close.
	 */
	private boolean closed = false;

	public ConnectionMonitorProxy(Connection target, String beanName) {
		this.target = target;
		this.beanName = beanName;
	}

	// Looked up at each event, so the count lands in the period current at that moment.
	private DataSourceMonitorElement element() {
		return PlatformContextInternal.getMonitorContext().getDataSourceMonitorUnit().getCurrentDataSourceMonitorElement();
	}

	/**
	 * The count is added only after the target commits without throwing, so a failed commit is not
	 * recorded. Commits made implicitly under auto-commit never pass through here and are not
	 * counted.
	 */
	public void commit() throws SQLException {
		target.commit();
		element().addCommit(beanName);
	}

	public void rollback() throws SQLException {
		target.rollback();
		element().addRollback(beanName);
	}

	/**
	 * A rollback to a savepoint adds to the same rollback total for the bean as a full rollback.
	 */
	public void rollback(Savepoint savepoint) throws SQLException {
		target.rollback(savepoint);
		element().addRollback(beanName);
	}

	/**
	 * The finally block records the close even when the target's close throws. The flag is checked
	 * under the lock, so two threads closing at once, or a repeated close, report only once.
	 * Example: a proxy built at 1,000 ms and first closed at 1,350 ms reports 350 for its bean; a
	 * second close at 2,000 ms reports nothing.
	 */
	public void close() throws SQLException {
		try {
			target.close();
		} finally {
			synchronized (this) {
				if (!closed) {
					closed = true;
					element().addCloseConnection(beanName, System.currentTimeMillis() - checkoutTime);
				}
			}
		}
	}

	/**
	 * Unwrapping and isWrapperFor ask the target only; this proxy never answers for itself, and
	 * any object unwrapped from the target bypasses the counting here.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return target.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return target.isWrapperFor(iface);
	}

	public Statement createStatement() throws SQLException {
		return target.createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return target.prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return target.prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException {
		return target.nativeSQL(sql);
	}

	/**
	 * Passed through without tracking; turning auto-commit on adds nothing to the commit count.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		target.setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() throws SQLException {
		return target.getAutoCommit();
	}

	/**
	 * Reports the target's state, not the closed flag, so after a target close that threw this may
	 * still return false although the close was already recorded.
	 */
	public boolean isClosed() throws SQLException {
		return target.isClosed();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return target.getMetaData();
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		target.setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		return target.isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		target.setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		return target.getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		target.setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		return target.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return target.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		target.clearWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return target.createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return target.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return target.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return target.getTypeMap();
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		target.setTypeMap(map);
	}

	public void setHoldability(int holdability) throws SQLException {
		target.setHoldability(holdability);
	}

	public int getHoldability() throws SQLException {
		return target.getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException {
		return target.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return target.setSavepoint(name);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		target.releaseSavepoint(savepoint);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return target.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return target.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return target.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return target.prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return target.prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return target.prepareStatement(sql, columnNames);
	}

	public Clob createClob() throws SQLException {
		return target.createClob();
	}

	public Blob createBlob() throws SQLException {
		return target.createBlob();
	}

	public NClob createNClob() throws SQLException {
		return target.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return target.createSQLXML();
	}

	public boolean isValid(int timeout) throws SQLException {
		return target.isValid(timeout);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		target.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		target.setClientInfo(properties);
	}

	public String getClientInfo(String name) throws SQLException {
		return target.getClientInfo(name);
	}

	public Properties getClientInfo() throws SQLException {
		return target.getClientInfo();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return target.createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return target.createStruct(typeName, attributes);
	}

	public void setSchema(String schema) throws SQLException {
		target.setSchema(schema);
	}

	public String getSchema() throws SQLException {
		return target.getSchema();
	}

	/**
	 * Abort goes to the target without touching the closed flag or recording a hold time; only
	 * close reports one.
	 */
	public void abort(Executor executor) throws SQLException {
		target.abort(executor);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		target.setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		return target.getNetworkTimeout();
	}
}
