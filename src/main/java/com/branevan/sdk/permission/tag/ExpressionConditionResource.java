/*
 * JSP tag that shows its body only when the expression attribute reads as true, marking the box
 * flag in PermissionTagContext when it does.
 */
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
		// the page's EL, e.g. "${order.total > 100}", reaches the setter already evaluated
		return Boolean.parseBoolean(expression);
	}
	
	public int doStartTag() throws JspException {
		if(this.testExpression()){
			PermissionTagContext.markParentBoxFlag();
			return EVAL_BODY_INCLUDE;
		}
        return SKIP_BODY;
	}


}
