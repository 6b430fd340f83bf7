/*
 * Declares no members, so implementing it adds no methods or constants.
 */
package com.branevan.sdk.comm.util;

public interface UMOpenIdType {

}
