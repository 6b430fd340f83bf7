/*
 * Request and response counters from the parent, tagged with the bean name and method id they were
 * recorded for, so collected elements can be told apart.
 */
package com.branevan.sdk.monitor.comm;

public class BeanMethodReqRspMonitorElement extends ReqRspMonitorElement{
	private String beanName;
	private String methodId;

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
}
