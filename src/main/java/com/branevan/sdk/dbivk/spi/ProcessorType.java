/*
 * Two processor kinds, REQUEST and RETURN, used by DBInvokeMethod and DBInvokeProcessorMethod.
 */
package com.branevan.sdk.dbivk.spi;

public enum ProcessorType {
	REQUEST,
	RETURN
}
