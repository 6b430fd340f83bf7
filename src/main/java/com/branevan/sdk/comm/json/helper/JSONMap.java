package com.branevan.sdk.comm.json.helper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * This annotation serves to mark a method as an "map" method, which tells
 * the system that this method can be used to map a structure (the pojo)
 * to a JSON representation of itself
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSONMap
{
}
