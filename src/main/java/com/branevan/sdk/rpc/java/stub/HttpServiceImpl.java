/*
 * Implements HttpService by passing downloads and uploads to the shared HttpCommunicationService
 * instance with the fixed headers from getHttpSecurityHeaders, while getInputStream opens a plain
 * URLConnection itself with the same headers and the timeouts read from platform configuration in
 * the constructor. The XFile overloads open a file stream over the given file and close it
 * themselves; the stream overloads take a stream the caller supplies.
 */
package com.branevan.sdk.rpc.java.stub;

import com.branevan.sdk.comm.store.XFile;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.rpc.java.HttpService;
import com.branevan.sdk.rpc.java.stub.http.HttpCommunicationService;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * rpc.HttpService 接口实现
 * 
 * 
 */
public class HttpServiceImpl implements HttpService {
	/**
	 * 默认读取超时时间
	 */
	int readTimeout = 10000;

	/**
	 * 默认连接超时时间
	 */
	int connectTimeout = 10000;

	@Override
	public XFile download(String url) throws IOException {
		return HttpCommunicationService.getInstance().download(url, getHttpSecurityHeaders());
	}

	@Override
	public void download(String url, XFile file) throws IOException {
		FileOutputStream fout = new FileOutputStream(file);
		try {
			HttpCommunicationService.getInstance().download(url, fout, getHttpSecurityHeaders());
			// On success the stream is flushed and closed before returning, so the file holds all
			// downloaded bytes when the method ends.
			fout.flush();
			fout.close();
		} catch (Throwable e) {
			try {
				fout.close();
			} catch (Throwable ec) {
			}
			// On any failure the partly written file is closed first, then deleted, so no partial
			// download is left behind, and the failure goes to the caller.
			file.delete();
			throw e;
		}
	}

	@Override
	public void download(String url, OutputStream os) throws IOException {
		HttpCommunicationService.getInstance().download(url, os, getHttpSecurityHeaders());
	}

	@Override
	public InputStream getInputStream(String _url) throws IOException {
		URL url = new URL(_url);
		URLConnection conn = url.openConnection();
		Map<String, String> headers = getHttpSecurityHeaders();
		for (String s : headers.keySet()) {
			conn.setRequestProperty(s, headers.get(s));
		}
		conn.setReadTimeout(this.readTimeout);
		conn.setConnectTimeout(this.connectTimeout);

		conn.setDefaultUseCaches(false);

		// The caller must close the returned stream; the read timeout applies to each blocking
		// read and the connect timeout to opening the connection, both in milliseconds.
		return conn.getInputStream();

	}

	public HttpServiceImpl() {
		// Both values are milliseconds with a default of 10000; a configured value such as "10s"
		// makes Integer.parseInt throw NumberFormatException, so construction fails.
		this.readTimeout = Integer.parseInt(
				PlatformContext.getConfigItem("platform.rpc.httpService.openService.readTimeout", "10000"));
		this.connectTimeout = Integer.parseInt(
				PlatformContext.getConfigItem("platform.rpc.httpService.openService.connectTimeout", "10000"));
	}

	/**
	 * 获取HTTP安全校验头信息
	 * 
	 * @return
	 */
	@Override
	public Map<String, String> getHttpSecurityHeaders() {
		// A new map is built on each call, so a caller may change it without affecting later
		// requests.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X_RPC", "JAVA");
		headers.put("InvokeUrlDirect", "Y");
		return headers;
	}

	@Override
	public String upload(String url, InputStream in) throws IOException {
		return HttpCommunicationService.getInstance().upload(url, in, getHttpSecurityHeaders());
	}

	@Override
	public String upload(String url, XFile file) throws IOException {

		BufferedInputStream bin = new BufferedInputStream(
				new FileInputStream(file));
		try{

			// The finally block closes the file stream whether upload returns or throws.
			return HttpCommunicationService.getInstance().upload(url, bin, getHttpSecurityHeaders());
		}finally{
			if(bin!=null){
				bin.close();
			}
		}
	}

}
