/*
 * Runtime-retained annotation, allowed on methods and types, carrying one enableNoCache flag that
 * defaults to true and is read through reflection.
 */
package com.branevan.sdk.platform.comm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * REST HTTP客户端缓存控制
 *
 */
@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface BrowserNoCache {

    boolean enableNoCache() default true;

}
