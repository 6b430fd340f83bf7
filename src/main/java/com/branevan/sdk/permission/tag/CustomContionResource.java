/*
 * JSP tag that shows its body when a CustomCondition class, named in an attribute, approves the
 * tag's option. Instances are created by reflection on first use and shared across all tags and
 * requests through a static map keyed by class name.
 */
package com.branevan.sdk.permission.tag;

import com.branevan.sdk.permission.PermissionTagContext;

import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class CustomContionResource extends BodyTagSupport{
	private static final long serialVersionUID = -8246166191638588615L;
	private static ConcurrentHashMap<String,CustomCondition> condition = new ConcurrentHashMap<String, CustomCondition>();
	private String conditionClass;
	private String option;
	
	public void setConditionClass(String text){
		this.conditionClass = text;
	}
	public void setOption(String text){
		this.option = text;
	}
	
	/**
	 * Not locked: two first uses may each build an instance, and the later put replaces the
	 * earlier one. Any failure to load, cast or construct the class is rethrown unchecked.
	 */
	private boolean testCondition(){
		CustomCondition c = condition.get(conditionClass);
		if(c == null){
			try {
				c = (CustomCondition)Class.forName(conditionClass).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			condition.put(conditionClass, c);
		}
		return c.testCondition(option);
	}
	
	public int doStartTag() throws JspException {
		if(this.testCondition()){
			// The body is included unbuffered after marking the box flag in PermissionTagContext,
			// the same context ResourceBox enters and leaves.
			PermissionTagContext.markParentBoxFlag();
			return EVAL_BODY_INCLUDE;
		}
        return SKIP_BODY;
	}


}
