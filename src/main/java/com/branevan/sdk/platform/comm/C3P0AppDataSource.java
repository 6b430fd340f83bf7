/*
 * Spring factory bean that lazily builds one c3p0 pooled DataSource from the application's
 * data-source configuration entry selected by the name property. The first getObject call runs
 * initDataSource under a lock. That step optionally opens a test connection, copies the pool
 * settings onto a ComboPooledDataSource, and records the pool in the shared DataSourceRegister
 * under both the configuration name and this bean's Spring name. A missing configuration entry or
 * a failed test connection ends the JVM with exit status 2, and close shuts the built pool down.
 */
package com.branevan.sdk.platform.comm;

import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppDataSource;
import com.branevan.sdk.platform.app.C3P0DataSource;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.FactoryBean;

public class C3P0AppDataSource implements FactoryBean<DataSource>, BeanNameAware {

	private Logger logger = LoggerFactory.getLogger(C3P0AppDataSource.class);

	/**
	 * Selects the configuration entry in the app definition; it must be set before getObject,
	 * since initDataSource looks it up by this value.
	 */
	private String name;
	/**
	 * volatile so the unlocked null check in getObject sees a pool assigned by another thread.
	 */
	private volatile DataSource dataSource;
	/**
	 * Set by Spring through BeanNameAware during bean initialization; used as the register key for
	 * the pool.
	 */
	private String beanName;

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public DataSource getObject() throws Exception {
		// The outer check avoids locking once the pool exists; the inner check stops a thread that
		// waited on the lock from building a second pool.
		if (dataSource == null) {
			synchronized (this) {
				if (dataSource == null) initDataSource();
			}
		}
		return dataSource;
	}

	private void initDataSource() throws Exception {
		AppDataSource appDataSource = PlatformContext.getAppDefination().getAppDataSource(name);
		if (appDataSource == null) {
			logger.error("应用不存在名为[" + name + "]的数据源配置,虚拟机退出!");
			// The JVM stops here, so the type check below never runs on a null configuration.
			System.exit(2);
		}
		if (appDataSource instanceof C3P0DataSource) {
			C3P0DataSource c3p0Cfg = (C3P0DataSource) appDataSource;
			if (c3p0Cfg.isTestOnAppStart()) {
				testConnectionValidate(c3p0Cfg.getName(), c3p0Cfg.getDriverClass(), c3p0Cfg.getJdbcUrl(), c3p0Cfg.getUser(), c3p0Cfg.getPassword());
			}
			ComboPooledDataSource ds = new ComboPooledDataSource();
			ds.setUser(c3p0Cfg.getUser());
			ds.setPassword(c3p0Cfg.getPassword());
			ds.setJdbcUrl(c3p0Cfg.getJdbcUrl());
			ds.setDriverClass(c3p0Cfg.getDriverClass());
			// Pool settings arrive as strings; a null or non-numeric value throws
			// NumberFormatException out of getObject before the field is assigned.
			ds.setMaxPoolSize(Integer.parseInt(c3p0Cfg.getMaxPoolSize()));
			ds.setMinPoolSize(Integer.parseInt(c3p0Cfg.getMinPoolSize()));
			ds.setInitialPoolSize(Integer.parseInt(c3p0Cfg.getInitialPoolSize()));
			ds.setMaxConnectionAge(Integer.parseInt(c3p0Cfg.getMaxConnectionAge()));
			ds.setCheckoutTimeout(Integer.parseInt(c3p0Cfg.getCheckoutTimeout()));
			// parseBoolean yields false for null or any text other than "true" in any letter case.
			ds.setTestConnectionOnCheckout(Boolean.parseBoolean(c3p0Cfg.getTestConnectionOnCheckout()));
			ds.setPreferredTestQuery(c3p0Cfg.getPreferredTestQuery());
			ds.setMaxIdleTime(Integer.parseInt(c3p0Cfg.getMaxIdleTime()));
			ds.setMaxAdministrativeTaskTime(Integer.parseInt(c3p0Cfg.getMaxAdministrativeTaskTime()));
			ds.setNumHelperThreads(Integer.parseInt(c3p0Cfg.getNumHelperThreads()));
			ds.setAcquireRetryAttempts(Integer.parseInt(c3p0Cfg.getAcquireRetryAttempts()));
			this.dataSource = ds;
			DataSourceRegister dataSourceRegister = PlatformContextInternal.getDataSourceRegister();
			// Order matters: bindSpringBean2BeanName finds the configuration name through the
			// mapping made on this line, and skips the bean-name link without it.
			dataSourceRegister.bindAppDataSourceName2SpringBean(appDataSource.getName(), ds);
			dataSourceRegister.addSpringDataSource(beanName, ds);
			dataSourceRegister.bindSpringBean2BeanName(ds, beanName);
		} else {
			throw new RuntimeException("不支持的数据源类型");
		}
	}

	/**
	 * Loads the driver and opens one direct DriverManager connection outside the pool. Any
	 * Throwable, a missing driver class included, is logged and exits with status 2. The finally
	 * block closes the connection if it opened and only logs a close failure.
	 */
	void testConnectionValidate(String name, String driver, String url, String user, String password) {
		Connection conn = null;
		try {
			Class.forName(driver);
			conn = DriverManager.getConnection(url, user, password);
			logger.info("测试数据库[" + name + "]连接成功[driver:" + driver + ",url:" + url + ",user:" + user + "]");
		} catch (Throwable e) {
			logger.error("测试数据库[" + name + "]连接失败[driver:" + driver + ",url:" + url + ",user:" + user + "],退出虚拟机！", e);
			System.exit(2);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("Close Test Connection Error", e);
				}
			}
		}
	}

	@Override
	public Class getObjectType() {
		return DataSource.class;
	}

	@Override
	public boolean isSingleton() {
		// Spring caches the single result, so getObject's lazy build runs at most once per bean.
		return true;
	}

	public void close() {
		// The cast holds because initDataSource only ever assigns a ComboPooledDataSource; nothing
		// happens if the pool was never built.
		if (dataSource != null) {
			((ComboPooledDataSource) dataSource).close();
		}
	}

}
