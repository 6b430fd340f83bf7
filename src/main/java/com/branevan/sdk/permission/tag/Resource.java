/*
 * JSP tag that shows its body when the current user holds the resource number given as the tag's
 * id. When a box is open, it also marks that box's flag through PermissionTagContext.
 */
package com.branevan.sdk.permission.tag;

import com.branevan.sdk.permission.PermissionTagContext;
import com.branevan.sdk.platform.PlatformContext;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class Resource extends BodyTagSupport{
	private static final long serialVersionUID = -8246166191638588615L;

	private String resourceNumber;
	
	public void setId(String number){
		this.resourceNumber = number;
	}
	

	public int doStartTag() throws JspException {
		
		// With no id the permission check is bypassed and the body is always included.
		if(resourceNumber != null && !PlatformContext.getPermissionContext().hasResourcePermission(resourceNumber)){
			return  SKIP_BODY;
		}
		
		if(PermissionTagContext.hasParentBox()){
			PermissionTagContext.markParentBoxFlag();
		}
		return EVAL_BODY_INCLUDE;
	}


}
