/*
 * Runtime-retained method annotation that carries one raw Class value, which reflection can read
 * from the annotated method.
 */
package com.branevan.sdk.rpc.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonParamterClass {
	@SuppressWarnings("rawtypes")
	Class value();
}
