/*
 * Serves static files from the classpath folder named after this class's package, through two
 * servlet-style handlers. platformConsole always streams one fixed console page with caching
 * turned off. resource hands any path under "/_PUB_RES/LIB" to JsCssLibPlugin, which returns
 * combined js/css bundles. Every other path has its "/_PUB_RES" prefix removed, must fall inside
 * the package folder, and is streamed with a very long cache lifetime or answered with 404.
 */
package com.branevan.sdk.resource;

import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.resource.jscss.JsCssLibPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PubResource {
	private Logger logger = LoggerFactory.getLogger(PubResource.class);
	public static String getPackage(){
		// The package is everything before the last dot of the class name, so this returns
		// "com.branevan.sdk.resource".
		return PubResource.class.getName().substring(0, PubResource.class.getName().lastIndexOf("."));
	}
	private JsCssLibPlugin jsCssLib = new JsCssLibPlugin();
	public void platformConsole(HttpServletRequest request,HttpServletResponse response) throws IOException{
	
		PlatformContext.markHttpResponseNoCache();
		response.setContentType("text/html;charset=utf-8");
		
		// This becomes "/com/branevan/sdk/resource/console/console.html".
		String resourcePath = "/"+PubResource.getPackage().replace('.', '/')+"/console/console.html";

		//从class目录获取管理控制台文件
		InputStream in = PubResource.class.getClassLoader().getResourceAsStream(resourcePath);
		// ClassLoader resource names take no leading "/", so the lookup is retried without it; if
		// both lookups fail, nothing is written to the response.
		if(in == null && resourcePath.startsWith("/")){
			resourcePath = resourcePath.substring(1);
			in = PubResource.class.getClassLoader().getResourceAsStream(resourcePath);
		}
		if(in != null){
			try{
				OutputStream os = response.getOutputStream();
				Util.copyStream(in, os);
				
				os.flush();
			}
			finally{
				in.close();
			}
		}
	}
	
	public void resource(HttpServletRequest request,HttpServletResponse response) throws IOException{
		
		String pathInfo = request.getServletPath();
		
		// Only the first "/_PUB_RES" is removed, e.g.
		// "/_PUB_RES/com/branevan/sdk/resource/login100/a.css" becomes
		// "/com/branevan/sdk/resource/login100/a.css".
		String resourcePath = pathInfo.replaceFirst("/_PUB_RES", "");
		
		if(pathInfo.endsWith(".js")){
			response.setCharacterEncoding("utf-8");
			response.setContentType("text/javascript");
		}
		else if(pathInfo.endsWith(".css")){
			response.setCharacterEncoding("utf-8");
			response.setContentType("text/css");	
		}
		
		// Bundle requests are dispatched before the folder check, because bundle ids are not
		// classpath paths.
		if(pathInfo.startsWith("/_PUB_RES/LIB")){
			jsCssLib.returnJsCssLib(request, response);
			return;
		}
		
		// Only files under this package's folder (console, home100, login100, ...) are served, no
		// class files and nothing reached through "..".
		String name = resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath;
		if(!name.startsWith(PubResource.getPackage().replace('.', '/')+"/") || ("/"+name+"/").contains("/../") || name.endsWith(".class")){
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		
		//从class目录获取资源文件
		InputStream in = PubResource.class.getClassLoader().getResourceAsStream(resourcePath);
		if(in == null && resourcePath.startsWith("/")){
			resourcePath = resourcePath.substring(1);
			in = PubResource.class.getClassLoader().getResourceAsStream(resourcePath);
		}
		if(in != null){
			try{
				// 315360000 seconds is about ten years.
				response.setHeader("Cache-Control", "max-age=315360000");
				OutputStream os = response.getOutputStream();
				Util.copyStream(in, os);
				
				os.flush();
			}
			finally{
				in.close();
			}
		}
		else{
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		
	}

}
