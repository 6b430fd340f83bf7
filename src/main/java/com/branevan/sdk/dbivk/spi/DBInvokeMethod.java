/*
 * Runtime-retained method annotation that names a processor id, a method string and a REQUEST or
 * RETURN type.
 */
package com.branevan.sdk.dbivk.spi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DBInvokeMethod {
	String processorId();
	String method();
	ProcessorType processorType(); 
}
