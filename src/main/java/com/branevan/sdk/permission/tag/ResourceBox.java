/*
 * JSP tag that buffers its body and writes it out at the end tag only when leaveResourceBox
 * returns true. Inner resource and condition tags mark the box flag in PermissionTagContext when
 * they show content. enterResourceBox in doStartTag must pair with leaveResourceBox in doEndTag.
 */
package com.branevan.sdk.permission.tag;

import com.branevan.sdk.permission.PermissionTagContext;
import com.branevan.sdk.platform.PlatformContext;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ResourceBox extends BodyTagSupport{
	private static final long serialVersionUID = -8246166191638588615L;

	private String id;
	
	public void setId(String number){
		this.id = number;
	}
	
	public int doStartTag() throws JspException {
		
		// Entered before the permission check, so the matching leave in doEndTag still runs when
		// the body is skipped.
		PermissionTagContext.enterResourceBox();
		
		if(id != null && !PlatformContext.getPermissionContext().hasResourcePermission(id)){
			return  SKIP_BODY;
		}
		// Buffering holds the rendered body until doEndTag decides whether to emit it.
		return EVAL_BODY_BUFFERED;
	}
	
	public int doEndTag() throws JspException {
		
		if(PermissionTagContext.leaveResourceBox()){
			String bodyContent ="";
	        // 取出缓存中的body内容  
	        BodyContent body = getBodyContent();
	        // getBodyContent gives null when the body was skipped, leaving the default text.
	        if (body != null) { 
	        	bodyContent = body.getString(); 
	        } 	      
	        
	        // 将缓存中的body内容输出到页面输出流中
	        try {			
	            pageContext.getOut().write(bodyContent); 
	        } catch (IOException e) { 
	            throw new JspException(e); 
	        } 	
		}
		
		// The rest of the page is always evaluated, whatever the box decided.
		return EVAL_PAGE;
	}


}
