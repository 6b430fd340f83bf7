/*
 * Holds the per-file rules that travel with an XFile: its length, whether its content is sent,
 * which check is recorded, whether it is deleted after return, and a spare map. It is plain getter
 * and setter state, serialized inside the map XFile writes.
 */
package com.branevan.sdk.comm.store;

import java.io.Serializable;
import java.util.Map;

/**
 * 远程调用的规则属性
 */
public class XFileAttach implements Serializable{
	/*
	 * 序列化类唯一性标识
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 文件长度
	 */
	private long fileSize; 
	/**
	 * 是否不传输文件(default false)
	 */
	private boolean notTransferFile = false;
	
	/**
	 * 文件检索标识
	 */
	private FileTransferCheck fileTransferCheck = FileTransferCheck.CRC32;
	/**
	 * 用后是否删除(default false)
	 */
	private boolean deleteAfterReturn = false;
	/**
	 * 附加信息(备用)
	 */
	private Map attach = null;

	/**
	 * 取得文件长度
	 * @return 文件长度
	 */
	public long getFileSize() {
		return fileSize;
	}
	/**
	 * 设定文件长度
	 * @param fileSize 文件长度
	 */
	public void setFileSize(long fileSize) {
		// XFile.writeExternal overwrites this with the File length on every write, so a value set
		// beforehand is not kept.
		this.fileSize = fileSize;
	}
	/**
	 * 是否不传输文件
	 * @return 是否不传输文件
	 */
	public boolean isNotTransferFile() {
		return notTransferFile;
	}
	/**
	 * 是否不传输文件
	 * @param notTransferFile 是否不传输文件
	 */
	public void setNotTransferFile(boolean notTransferFile) {
		// When true, XFile serialization adds the file to no package list, and serIndex stays
		// unchanged.
		this.notTransferFile = notTransferFile;
	}

	/**
	 * 文件检索方式
	 * @return 文件检索方式
	 */
	public FileTransferCheck getFileTransferCheck() {
		return fileTransferCheck;
	}
	/**
	 * 文件检索方式
	 * @param fileTransferCheck 文件检索方式
	 */
	public void setFileTransferCheck(FileTransferCheck fileTransferCheck) {
		this.fileTransferCheck = fileTransferCheck;
	}
	/**
	 * 用后是否删除
	 * @return 用后是否删除
	 */
	public boolean isDeleteAfterReturn() {
		return deleteAfterReturn;
	}
	/**
	 * 用后是否删除
	 * @param deleteAfterReturn 用后是否删除
	 */
	public void setDeleteAfterReturn(boolean deleteAfterReturn) {
		this.deleteAfterReturn = deleteAfterReturn;
	}
	/**
	 * 取得附加信息
	 * @return 附加信息
	 */
	public Map getAttach() {
		return attach;
	}
	/**
	 * 设定附加信息
	 * @param attach 附加信息
	 */
	public void setAttach(Map attach) {
		this.attach = attach;
	}
	

}
