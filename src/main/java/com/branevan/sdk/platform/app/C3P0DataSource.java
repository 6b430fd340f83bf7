/*
 * Carries the settings for one C3P0 pool as strings, on top of what AppDataSource holds. Nothing
 * is parsed, validated or defaulted here, so an unset field stays null and a malformed number only
 * surfaces where the pool is built.
 */
package com.branevan.sdk.platform.app;

/**
 * C3P0 pool settings of an app data source. Numbers and flags are kept as strings and parsed
 * when the pool is built.
 */
public class C3P0DataSource extends AppDataSource {

	private static final long serialVersionUID = 1L;
	/**
	 * Fully qualified JDBC driver class name; it is not loaded here.
	 */
	private String driverClass;
	private String jdbcUrl;
	private String user;
	/**
	 * Kept as plain text, and the field is not transient, so a serialized copy of this object
	 * carries the password too.
	 */
	private String password;
	/**
	 * Max, min and initial sizes are independent strings; nothing here checks that min is at most
	 * initial and initial at most max.
	 */
	private String maxPoolSize;
	private String minPoolSize;
	private String initialPoolSize;
	/**
	 * Age, checkout timeout, idle and administrative time are stored as bare numbers in text, with
	 * no unit attached here.
	 */
	private String maxConnectionAge;
	private String checkoutTimeout;
	/**
	 * A flag held as text; how values such as "true" or "false" are read is left to the code that
	 * builds the pool.
	 */
	private String testConnectionOnCheckout;
	/**
	 * Held verbatim; nothing here checks that it is valid SQL.
	 */
	private String preferredTestQuery;
	private String maxIdleTime;
	private String maxAdministrativeTaskTime;
	private String numHelperThreads;
	/**
	 * Kept as text like the other counts; null and an empty string both stay exactly as given.
	 */
	private String acquireRetryAttempts;

	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(String maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public String getMinPoolSize() {
		return minPoolSize;
	}

	public void setMinPoolSize(String minPoolSize) {
		this.minPoolSize = minPoolSize;
	}

	public String getInitialPoolSize() {
		return initialPoolSize;
	}

	public void setInitialPoolSize(String initialPoolSize) {
		this.initialPoolSize = initialPoolSize;
	}

	public String getMaxConnectionAge() {
		return maxConnectionAge;
	}

	public void setMaxConnectionAge(String maxConnectionAge) {
		this.maxConnectionAge = maxConnectionAge;
	}

	public String getCheckoutTimeout() {
		return checkoutTimeout;
	}

	public void setCheckoutTimeout(String checkoutTimeout) {
		this.checkoutTimeout = checkoutTimeout;
	}

	public String getTestConnectionOnCheckout() {
		return testConnectionOnCheckout;
	}

	public void setTestConnectionOnCheckout(String testConnectionOnCheckout) {
		this.testConnectionOnCheckout = testConnectionOnCheckout;
	}

	public String getPreferredTestQuery() {
		return preferredTestQuery;
	}

	public void setPreferredTestQuery(String preferredTestQuery) {
		this.preferredTestQuery = preferredTestQuery;
	}

	public String getMaxIdleTime() {
		return maxIdleTime;
	}

	public void setMaxIdleTime(String maxIdleTime) {
		this.maxIdleTime = maxIdleTime;
	}

	public String getMaxAdministrativeTaskTime() {
		return maxAdministrativeTaskTime;
	}

	public void setMaxAdministrativeTaskTime(String maxAdministrativeTaskTime) {
		this.maxAdministrativeTaskTime = maxAdministrativeTaskTime;
	}

	public String getNumHelperThreads() {
		return numHelperThreads;
	}

	public void setNumHelperThreads(String numHelperThreads) {
		this.numHelperThreads = numHelperThreads;
	}

	public String getAcquireRetryAttempts() {
		return acquireRetryAttempts;
	}

	public void setAcquireRetryAttempts(String acquireRetryAttempts) {
		this.acquireRetryAttempts = acquireRetryAttempts;
	}

}
