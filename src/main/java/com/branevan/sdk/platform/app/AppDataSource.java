package com.branevan.sdk.platform.app;

import java.io.Serializable;

/**
 * Serializable settings for one data source of an app. The serialVersionUID stays at 1, so field
 * changes must keep older serialized forms readable.
 */
public class AppDataSource implements Serializable {

	private static final long serialVersionUID = 1L;
	private String appDbId;
	private String name;
	private String description;
	private boolean testOnAppStart;
	private boolean supportUserContext;
	/**
	 * Starts at 1, not 0, so a new instance reports 1 until a setter changes it.
	 */
	private int userContextAwareType = 1;

	/**
	 * @return the appDbId
	 */
	public String getAppDbId() {
		return appDbId;
	}

	/**
	 * @param appDbId
	 *            the appDbId to set
	 */
	public void setAppDbId(String appDbId) {
		this.appDbId = appDbId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the testOnAppStart
	 */
	public boolean isTestOnAppStart() {
		return testOnAppStart;
	}

	/**
	 * @param testOnAppStart
	 *            the testOnAppStart to set
	 */
	public void setTestOnAppStart(boolean testOnAppStart) {
		this.testOnAppStart = testOnAppStart;
	}

	/**
	 * @return the supportUserContext
	 */
	public boolean isSupportUserContext() {
		return supportUserContext;
	}

	/**
	 * @param supportUserContext
	 *            the supportUserContext to set
	 */
	public void setSupportUserContext(boolean supportUserContext) {
		this.supportUserContext = supportUserContext;
	}

	/**
	 * @return the userContextAwareType
	 */
	public int getUserContextAwareType() {
		return userContextAwareType;
	}

	/**
	 * @param userContextAwareType
	 *            the userContextAwareType to set
	 */
	public void setUserContextAwareType(int userContextAwareType) {
		this.userContextAwareType = userContextAwareType;
	}

	
}
