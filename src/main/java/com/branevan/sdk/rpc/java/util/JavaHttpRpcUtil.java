/*
 * Converts RPC payloads between maps and bytes, and writes failure replies to the HTTP response.
 * Each conversion method puts its new package in a per-thread slot only while the conversion runs,
 * and clears the slot in a finally block. Code that the serializer calls on the same thread can
 * therefore fetch the package through the getters, and outside that window the getters return
 * null. throwException logs the failure, marks the caller's result map as failed and sends that
 * map as serialized bytes.
 */
package com.branevan.sdk.rpc.java.util;

import com.branevan.sdk.comm.util.JavaUtil;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.platform.PlatformContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.OutputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaHttpRpcUtil {
	private static final Logger logger = LoggerFactory.getLogger(JavaHttpRpcUtil.class);
	
	
	private static ThreadLocal<RpcDataPackage> currentRpcDataPackage = new ThreadLocal<RpcDataPackage>();
	private static ThreadLocal<DesRpcDataPackage> currentDesRpcDataPackage = new ThreadLocal<DesRpcDataPackage>();
	
	public static RpcDataPackage getThreadContextRpcDataPackage(){
		return currentRpcDataPackage.get();
	}
	public static DesRpcDataPackage getThreadContextDesRpcDataPackage(){
		return currentDesRpcDataPackage.get();
	}
	
	public static DesRpcDataPackage desRpcDataPackage(byte[] data)
	{
		return desRpcDataPackage(data, null);
	}

	/**
	 * With a filter, which then decides on each class before an object of it is read.
	 */
	public static DesRpcDataPackage desRpcDataPackage(byte[] data, ObjectInputFilter filter)
	{
		try {
			DesRpcDataPackage p = new DesRpcDataPackage();
			currentDesRpcDataPackage.set(p);
			  // Only data is filled here and xfiles stays null. Read and class errors surface as
			  // an unchecked RuntimeException.
			  p.data = (HashMap) JavaUtil.fromBytes(new ByteArrayInputStream(data), filter);
			  return p;
		}catch(IOException | ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}finally
		{
			currentDesRpcDataPackage.remove();
		}
	      
	}
	
	public static RpcDataPackage serRpcDataPackage(HashMap map){
		try {
			RpcDataPackage p = new RpcDataPackage();
			currentRpcDataPackage.set(p);
		      p.data = Util.toBytes(map);
		      return p;
		}finally{
			currentRpcDataPackage.remove();
		}
	      
	}
	public static void throwException(Throwable e, HttpServletResponse resp,
			HashMap result) throws IOException {
		StringBuffer logBuf = new StringBuffer();
		logBuf.append("Rpc Exception:\r\n");
		// Errors while building the log text are logged and swallowed, so the failure reply is
		// still sent.
		try{
			  logBuf.append("RequestMachine[Ip:Port]="+Util.getClientIp(PlatformContext.getHttpServletRequest())+"\r\n");
			  logBuf.append("LocalMachine[Ip:Port]="+Util.getServerIp(PlatformContext.getHttpServletRequest()));
		}catch(Throwable logEx){
			logger.error("build log string error",logEx);
		}
		logger.error(logBuf.toString(),e);
		result.put("InvokeStat", "InvokeFail");
		result.put("FialMsg", Util.print(e));
	  OutputStream os = resp.getOutputStream();
	  byte[] data = JavaUtil.toBytes(result);
	  // The byte count header is added before the body is written, because once the response is
	  // committed, later headers no longer take effect.
	  resp.addHeader("InvokeBytes",String.valueOf(data.length));
	  os.write(data);
	  
	  os.flush();		
	}

}
