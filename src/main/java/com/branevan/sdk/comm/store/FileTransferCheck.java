package com.branevan.sdk.comm.store;

import java.io.Serializable;

/**
 * 文件检索方式
 */
public enum FileTransferCheck implements Serializable{
	/*Check type*/
	/**
	 * CRC32
	 * */
	CRC32,
	/**
	 * Adler32
	 * */
	Adler32,
	/**
	 * MD5
	 * */
	MD5,
	/**
	 * 不检查
	 * */
	NULL
	
}
