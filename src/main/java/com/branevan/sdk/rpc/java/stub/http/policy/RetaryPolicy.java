/*
 * Two values that tell whether a remote method call may be retried.
 */
package com.branevan.sdk.rpc.java.stub.http.policy;

import java.io.Serializable;

public enum RetaryPolicy implements Serializable{
	Retrayable, //可重试的
	NotRetrayable//不可重试的
}
