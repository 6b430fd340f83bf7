package com.branevan.sdk.rpc.java;

import com.branevan.sdk.comm.store.XFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * http下载
 *
 */
public interface HttpService {

	/**
	 * 获取指定地址的数据 inputstream
	 * 
	 * @param url
	 * @return
	 */
	public InputStream getInputStream(String url) throws IOException;

	/**
	 * 获取指定地址(url)中的数据，并保存在文件中
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 * @see: 可参见 public void download(String url, XFile file)
	 */
	public XFile download(String url) throws IOException;

	/**
	 * 下载指定url中的内容到指定的文件(只需要传入文件，底层方法通过OutputStream 实现)
	 * 
	 * @param url
	 * @param file
	 * @throws IOException
	 */
	public void download(String url, XFile file) throws IOException;

	/**
	 * 下载指定url中的内容到某个OutputStream
	 * 
	 * @param url
	 * @param os
	 * @throws IOException
	 */
	public void download(String url, OutputStream os) throws IOException;

	/**
	 * 上传http请求
	 * 
	 * @param url
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public String upload(String url, InputStream in) throws IOException;

	/**
	 * 上传http请求
	 * 
	 * @param url
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public String upload(String url, XFile file) throws IOException;
	
	/**
	 * 获取HTTP安全校验头信息
	 * 
	 * @return
	 */
	public Map<String, String> getHttpSecurityHeaders();
}
