/*
 * Plain mutable holder that pairs a bean name and a method id with a no-cache flag; the flag stays
 * false until it is set.
 */
package com.branevan.sdk.monitor.comm;

public class BeanMethod{
	String beanName;
	String methodId;
	boolean webNoCache = false;
	
	public String getBeanName() {
		return beanName;
	}
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}
	public String getMethodId() {
		return methodId;
	}
	public void setMethodId(String methodId) {
		this.methodId = methodId;
	}
	public boolean isWebNoCache() {
		return webNoCache;
	}
	public void setWebNoCache(boolean webNoCache) {
		this.webNoCache = webNoCache;
	}
	
}
