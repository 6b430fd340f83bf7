/*
 * Runtime-retained type annotation with one required serviceId string and no default.
 */
package com.branevan.sdk.rpc.java.stub;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ExportRemoteService
{
	 public String serviceId();	
}
