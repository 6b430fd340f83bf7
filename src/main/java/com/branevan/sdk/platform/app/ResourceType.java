package com.branevan.sdk.platform.app;

/**
 * 资源类型
 * 
 * 
 */
public enum ResourceType
{
	/**
	 * Declaration order fixes ordinal(), so reordering changes any stored ordinals.
	 */
	DATA, // 带有数据范围的资源
	SIMPLE;// 普通资源
}
