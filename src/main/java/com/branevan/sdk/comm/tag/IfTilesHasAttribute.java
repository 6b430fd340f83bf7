/*
 * A JSP tag that shows its body only when a Tiles attribute with the given name, found on the
 * request's attribute-context stack, equals the given value.
 */
package com.branevan.sdk.comm.tag;

import com.branevan.sdk.platform.PlatformContext;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.tiles.ArrayStack;
import org.apache.tiles.Attribute;
import org.apache.tiles.BasicAttributeContext;

public class IfTilesHasAttribute extends TagSupport {
	private String attrName;

	private String attrValue;

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public String getAttrValue() {
		return attrValue;
	}

	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}

	@SuppressWarnings("unchecked")
	private Object getTileAttributeValue() {
		// With no context stack on the request there is nothing to match, so the lookup returns
		// null.
		ArrayStack<BasicAttributeContext> stack = (ArrayStack<BasicAttributeContext>) PlatformContext
				.getHttpServletRequest().getAttribute(
						"org.apache.tiles.AttributeContext.STACK");
		if (stack == null) {
			return null;
		}
		// Index 0 of peek is the top of the stack, so the innermost context that defines the name
		// wins.
		for (int i = 0; i < stack.size(); i++) {
			BasicAttributeContext actx = stack.peek(i);
			Attribute attr = actx.getAttribute(attrName);
			if (attr != null) {
				return attr.getValue();
			}
		}
		return null;
	}

	public int doStartTag() throws JspException {
		// attrValue must be set, since equals is called on it. Matching uses Object equality, so a
		// String value only matches a String attribute value.
		if (attrValue.equals(getTileAttributeValue())) {
			return TagSupport.EVAL_BODY_INCLUDE;
		} else {
			return TagSupport.SKIP_BODY;
		}
	}
}
