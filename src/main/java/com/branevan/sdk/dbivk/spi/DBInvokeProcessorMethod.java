/*
 * Exposes a processor's id, type and method, and invokes it by id.
 */
package com.branevan.sdk.dbivk.spi;

public interface DBInvokeProcessorMethod {
	String getProcessorId();
	ProcessorType getProcessorType();
	String getMethod();
	void invoke(String dbInvokeInfoId);
	
}
