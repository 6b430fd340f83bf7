package com.branevan.sdk.comm.store;

import java.io.Serializable;

/**
 * 目录类型
 */
public enum DirType implements Serializable{
	/**
	 * 命名临时路径
	 * */
	TEMP,
	/**
	 * 天文件保存路径
	 * */
	DAY,
	/**
	 * 周文件保存路径
	 * */
	WEEK,
	/**
	 * 月文件保存路径
	 * */
	MONTH,
	/**
	 * 年文件保存路径
	 * */
	YEAR,
	/**
	 * 无设定目录类型(将使用默认的建立规则)
	 * */
	NULL
}
