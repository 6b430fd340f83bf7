/*
 * Keeps four thread-safe lookup maps linking application data-source configuration names, Spring
 * DataSource objects and Spring bean names, filled as pools are created. The
 * bean-name-to-configuration-name map is derived: bindSpringBean2BeanName reads the
 * DataSource-to-configuration-name map. So bindAppDataSourceName2SpringBean must run first for the
 * same DataSource.
 */
package com.branevan.sdk.platform.comm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * 数据源类树
 */
public class DataSourceRegister {

	// App Name to Spring Bean
	public ConcurrentHashMap<String, DataSource> appDsName2SpringBean = new ConcurrentHashMap<String, DataSource>();
	// Spring Bean to App Name
	public ConcurrentHashMap<DataSource, String> springBean2appDsName = new ConcurrentHashMap<DataSource, String>();

	// Spring Bean Name to app Data name
	public ConcurrentHashMap<String, String> springBeanName2AppDsName = new ConcurrentHashMap<String, String>();

	// spring Bean Name to spring DataSource
	public ConcurrentHashMap<String, DataSource> springBeanName2SpringBean = new ConcurrentHashMap<String, DataSource>();

	public DataSource getByAppDataSourceName(String appDsName) {
		return appDsName2SpringBean.get(appDsName);
	}

	public void addSpringDataSource(String beanName, DataSource ds) {
		springBeanName2SpringBean.put(beanName, ds);
	}

	public DataSource getSpringDataSourceByBeanName(String name) {
		return springBeanName2SpringBean.get(name);
	}

	/**
	 * Copies the current keys into a new list, so later registrations do not change a list already
	 * returned.
	 */
	public List<String> getAllSpringBeanName() {
		List<String> l = new ArrayList<String>();
		l.addAll(springBeanName2SpringBean.keySet());
		return l;
	}

	/**
	 * ConcurrentHashMap rejects nulls, so a null name or DataSource throws NullPointerException.
	 * Rebinding a name replaces its DataSource but leaves the old reverse entry.
	 */
	public void bindAppDataSourceName2SpringBean(String appDataSourceName, DataSource ds) {
		appDsName2SpringBean.put(appDataSourceName, ds);
		springBean2appDsName.put(ds, appDataSourceName);
	}

	public void bindSpringBean2BeanName(DataSource ds, String beanName) {
		String appDsName = springBean2appDsName.get(ds);
		// With no prior bindAppDataSourceName2SpringBean for this DataSource, nothing is recorded
		// and no error is raised.
		if (appDsName != null) {
			springBeanName2AppDsName.put(beanName, appDsName);
		}
	}

	public String getAppDataSourceNameBySpringBeanName(String beanName) {
		return springBeanName2AppDsName.get(beanName);
	}

}
