/*
 * Callback that PlatformFilter instantiates and invokes at the end of init.
 */
package com.branevan.sdk.platform;

public interface PlatformInitedListener{
	/**
	 * 在系统初始化完成后调用
	 */
	void platformInited();
}
