/*
 * Declares a resource that exposes only its name as a string.
 */
package com.branevan.sdk.comm.schedule;

public interface CodeTableResource {

	String getResourceName();

}
