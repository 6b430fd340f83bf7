/*
 * Represents a file handed across a remote call: it extends File for local use and keeps an
 * XFilePath and XFileAttach rules alongside. writeExternal records the file's length and, unless
 * transfer is switched off, appends the file to the current thread's outgoing data package.
 * readExternal restores the fields and adds the object to the thread's incoming package. Both
 * sides go through one HashMap, so its keys must match.
 */
package com.branevan.sdk.comm.store;

import com.branevan.sdk.rpc.java.util.DesRpcDataPackage;
import com.branevan.sdk.rpc.java.util.JavaHttpRpcUtil;
import com.branevan.sdk.rpc.java.util.RpcDataPackage;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 
 * 远程调用时传输文件的唯一性抽象
 */
public class XFile extends File implements Externalizable{
	private static final long serialVersionUID = 1L;
	/**
	 * 文件物理全路径
	 */
	private XFilePath filePath;
	/**
	 * 附加交换规则
	 */
	private XFileAttach rpcAttach = new XFileAttach();
	/**
	 * 序列化时在数据包文件列表中的序号
	 */
	private int serIndex =0;
	/**
	 * 生成XFile临时文件
	 */
	public XFile(){
		// Takes a fresh temp path and hands it to the XFilePath constructor, which creates the
		// directory if needed.
		this(XFilePath.newTempFilePath());
	}
	/**
	 * 以给定路径生成文件,物理路径取新的临时路径
	 * @param theFile 文件路径
	 */
	public XFile(String theFile){	
		super(theFile);
		// The File path is theFile, but filePath is a new, unrelated temp path. So toString and
		// getFilePath report a different location from getPath or length.
		filePath = XFilePath.newTempFilePath();
		File file = new File(filePath.getPathDir());
		if(!file.exists())
			file.mkdirs();
	}
	/**
	 * 链接到新的文件内容,注意本方法破坏系统封装(一般不建议使用)
	 * @param file 新文件
	 */
	public void linkToNewXFileContent(File file){
		try {
			// Copies the private path and prefixLength fields of File through reflection, so this
			// object then points at the other file while filePath stays unchanged. Any failure is
			// rethrown unchecked.
			Field pathField = File.class.getDeclaredField("path");
			Field prefixLengthField = File.class.getDeclaredField("prefixLength");
			pathField.setAccessible(true);
			prefixLengthField.setAccessible(true);
			pathField.set(this, pathField.get(file));
			prefixLengthField.set(this, prefixLengthField.get(file));
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * 链接到新的文件内容,注意本方法破坏系统封装(一般不建议使用)
	 * @param file 新文件
	 */
	public void linkToNewXFileContent(String file){
		try {
			File f =new File(file);
			Field pathField = File.class.getDeclaredField("path");
			Field prefixLengthField = File.class.getDeclaredField("prefixLength");
			pathField.setAccessible(true);
			prefixLengthField.setAccessible(true);
			pathField.set(this, pathField.get(f));
			prefixLengthField.set(this, prefixLengthField.get(f));
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * 生成XFile临时文件
	 * @param path 设定XFile文件
	 */
	public XFile(XFilePath path){
		super(path.getPath());	
		this.filePath = path;
		File file = new File(path.getPathDir());
		if(!file.exists())
			file.mkdirs();
	}
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The length is read from the File path at write time, so the receiver gets the current
		// size.
		rpcAttach.setFileSize(super.length());
		if(!rpcAttach.isNotTransferFile()){
			RpcDataPackage rpcDataPackage = JavaHttpRpcUtil.getThreadContextRpcDataPackage();
			if(rpcDataPackage!=null){
				if(rpcDataPackage.getXfiles()==null){
					rpcDataPackage.setXfiles(new ArrayList<XFile>());
				}
				rpcDataPackage.getXfiles().add(this);
				// serIndex is the list size just after the add, so the first file registered gets
				// 1 and the second gets 2. It keeps its old value when transfer is off or no
				// package is bound to the thread.
				serIndex=rpcDataPackage.getXfiles().size();
			}
		}
		java.util.HashMap vm = new java.util.HashMap();
		vm.put("filePath", filePath);
		vm.put("rpcAttach", rpcAttach);
		vm.put("serIndex", serIndex);
		out.writeObject(vm);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Keys must match those written in writeExternal; serIndex is unboxed, so a missing key
		// throws NullPointerException.
		java.util.HashMap vm = (java.util.HashMap)in.readObject();
		filePath = (XFilePath)vm.get("filePath");
		rpcAttach = (XFileAttach)vm.get("rpcAttach");
		serIndex = (Integer)vm.get("serIndex");
		if(!rpcAttach.isNotTransferFile()){
			DesRpcDataPackage rpcDataPackage = JavaHttpRpcUtil.getThreadContextDesRpcDataPackage();
			if(rpcDataPackage!=null){
				if(rpcDataPackage.getXfiles()==null){
					rpcDataPackage.setXfiles(new ArrayList<XFile>());
				}
				// The incoming list grows in read order; serIndex is not used to place the entry.
				rpcDataPackage.getXfiles().add(this);
			}
		}
	}
	@Override
	public String toString() {
		// Reports the XFilePath location, which can differ from the File path.
		return filePath.getPath();
	}
	/**
	 * 取得远程调用文件交换规则
	 * @return 远程调用文件交换规则
	 */
	public XFileAttach getRpcAttach() {
		return rpcAttach;
	}
	/**
	 * 设定远程调用文件交换规则
	 * @param rpcAttach 远程调用文件交换规则
	 */
	public void setRpcAttach(XFileAttach rpcAttach) {
		this.rpcAttach = rpcAttach;
	}
	/**
	 * 取得物理文件路径
	 * @return 物理文件路径
	 */
	public XFilePath getFilePath() {
		return filePath;
	}
	/**
	 * 打开文件输入流
	 * @return 文件输入流
	 * @throws FileNotFoundException
	 */
	public FileInputStream openInputStream() throws FileNotFoundException{
		return new FileInputStream(this);
	}
	/**
	 * 打开文件输出流
	 * @return 文件输出流
	 * @throws FileNotFoundException
	 */
	public FileOutputStream openOutputStream() throws FileNotFoundException{
		return new FileOutputStream(this);
	}
}
