/*
 * JSP tag that collects library paths from the items passed to outputSubItems while its body runs,
 * then writes HTML for them in doEndTag. doStartTag clears the list so a reused tag instance
 * starts empty. When gzip bundle mode is off, it writes one script or link tag per path; otherwise
 * it writes one tag that points at the combined bundle served under "_PUB_RES/LIB/". A libType
 * other than "js" or "css" writes nothing.
 */
package com.branevan.sdk.resource.jscss;

import com.branevan.sdk.platform.PlatformContext;

import java.io.IOException;

import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class JsCssLib extends TagSupport {
	String libType;
	public String getLibType() {
		return libType;
	}
	public void setLibType(String libType) {
		this.libType = libType;
	}
	
	protected StringBuffer subItems = null;
	/**
	 * Paths are joined with ";", e.g. "a.js" then "b.js" gives "a.js;b.js"; this exact string is
	 * also the cache key for the bundle id.
	 */
	void outputSubItems(String str) {
		if(subItems == null){
			subItems = new StringBuffer();
			subItems.append(str);
		}
		else
			subItems.append(";").append(str);
	}
	public int doStartTag(){
		subItems = null;
		return Tag.EVAL_BODY_INCLUDE;
	}
	public int doEndTag() { 
		 	if(subItems != null){
		 		// The context path is made to end with "/", so "/app" plus "a.js" becomes
		 		// "/app/a.js".
		 		String ctx = pageContext.getServletContext().getContextPath();
		 		if(ctx == null)
		 			ctx = "/";
		 		if(!ctx.endsWith("/"))
		 			ctx += "/";
		 		
		 		if(!PlatformContext.getAppDefination().isJsCssLibGzipMode()){
		 			String[]  libs= subItems.toString().split(";");
					if(libs != null){
				 		//处理类型为CAL>JS
				 		for(String lib : libs){
			 				if("js".equalsIgnoreCase(libType)){
			 					try{
			 						pageContext.getOut().println("<script type=\"text/javascript\" language=\"javascript\" src=\""+ctx+lib+"\"></script>\r\n");
			 					}
			 					catch(IOException ioe){
			 						throw new RuntimeException(ioe);
			 					}
			 				}
			 				else if("css".equalsIgnoreCase(libType)){
			 					//处理类型为CAL>CSS
			 					try{
			 						pageContext.getOut().println("<link type=\"text/css\" rel=\"stylesheet\" href=\""+ctx+lib+"\">");
			 					}
			 					catch(IOException ioe){
			 						throw new RuntimeException(ioe);
			 					}
			 				}
					 	}
					 	return Tag.EVAL_PAGE;
				 	}
		 		}
		 		else{
		 			// Asking for the id also builds and caches both bundle variants, so the later
		 			// request for this URL finds the bytes.
		 			String uuid = JsCssLibPlugin.getJsCssLibMD5Id(subItems.toString());
		 			//构建资源连接
		 			if("js".equalsIgnoreCase(libType)){
	 					try{
	 						pageContext.getOut().println("<script type=\"text/javascript\" language=\"javascript\" src=\""+ctx+"_PUB_RES/LIB/"+uuid+".js\"></script>");
	 					}
	 					catch(IOException ioe){
	 						throw new RuntimeException(ioe);
	 					}
	 				}
	 				else if("css".equalsIgnoreCase(libType)){
	 					//处理类型为CAL>CSS
	 					try{
	 						pageContext.getOut().println("<link type=\"text/css\" rel=\"stylesheet\" href=\""+ctx+"_PUB_RES/LIB/"+uuid+".css\">");
	 					}
	 					catch(IOException ioe){
	 						throw new RuntimeException(ioe);
	 					}
	 				}
		 		}
			}
			return Tag.EVAL_PAGE;
	}


}
