package com.branevan.sdk.comm.json.helper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * This annotation serves to mark a method as a "serialize" method, which tells
 * the mapper that this method should be used to map the POJO back to the original
 * JSON representation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSONSerialize
{
}
