/*
 * Marker annotation with no attributes, kept at runtime so reflection can find the annotated
 * methods.
 */
package com.branevan.sdk.dbivk.spi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DBInvokeProcessorDefination {

}
