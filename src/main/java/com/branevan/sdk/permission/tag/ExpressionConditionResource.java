package com.branevan.sdk.permission.tag;

import com.branevan.sdk.permission.PermissionTagContext;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ExpressionConditionResource extends BodyTagSupport{
	private static final long serialVersionUID = -8246166191638588615L;

	private String expression;
	
	public void setExpression(String text){
		this.expression = text;
	}
	
	private boolean testExpression(){
		
		return true;
	}
	
	public int doStartTag() throws JspException {
		if(this.testExpression()){
			PermissionTagContext.markParentBoxFlag();
			return EVAL_BODY_BUFFERED;
		}
        return SKIP_BODY;
	}


}
