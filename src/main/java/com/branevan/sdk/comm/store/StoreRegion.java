package com.branevan.sdk.comm.store;

import java.io.Serializable;

/**
 * 保存区域
 */
public enum StoreRegion implements Serializable{
	/**
	 * 运行时临时保存区
	 * */
	RUNTIME_TEMP,
	/**
	 * 主调临时保存区
	 * */
	TEMP_REGION,
	/**
	 * 持久保存区(注意权限管理)
	 * */
	ENDURING_REGION
}
