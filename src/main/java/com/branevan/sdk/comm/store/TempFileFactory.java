/*
 * Builds temporary XFile objects whose file names begin with a class name and a timestamp.
 * getInstance stores the class name, and createTempFile puts it and "_yyyyMMdd_HHmmss_" in front
 * of the name of a fresh temp path.
 */
package com.branevan.sdk.comm.store;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 创建临时文件的工厂类
 */
public class TempFileFactory {
	String cls;
	/**
	 * 取得临时文件创建工厂
	 * @param cls 前缀Class
	 * @return 临时文件创建工厂
	 */
	public static TempFileFactory getInstance(Class cls){
		if(cls==null){
			throw new IllegalArgumentException("Class Can't Null Null");
		}
		return new TempFileFactory(cls.getName());
	}
	private TempFileFactory(String cls){
		this.cls = cls;
	}
	/**
	 * 创建临时文件
	 * @return 临时文件
	 */
	public XFile createTempFile(){
		XFilePath filePath = XFilePath.newTempFilePath();
		SimpleDateFormat dateFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss_");
		// The timestamp only resolves to the second, so two files made in the same second differ
		// only by the name XFilePath supplied.
		filePath.setFileName(cls+dateFormat.format(new Date())+filePath.getFileName());
		return new XFile(filePath);
	}
}
