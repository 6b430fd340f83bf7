/*
 * Runtime-retained annotation for types that carries one required string value readable through
 * reflection.
 */
package com.branevan.sdk.rpc.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsBean {
	String value();
}
