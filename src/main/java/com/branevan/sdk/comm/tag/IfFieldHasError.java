/*
 * A JSP tag that shows its body only when Spring's binding result for the named model has errors
 * on the given field; otherwise the body is skipped.
 */
package com.branevan.sdk.comm.tag;

import com.branevan.sdk.platform.PlatformContext;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.springframework.validation.BindingResult;

public class IfFieldHasError extends TagSupport {
	private String model;

	private String attrName;

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public int doStartTag() throws JspException {
		// Reads the BindingResult that Spring stores under its prefix plus the model name. No
		// result, or no errors on attrName, skips the body.
		BindingResult result = (BindingResult) PlatformContext
				.getHttpServletRequest().getAttribute(
						"org.springframework.validation.BindingResult."
								+ model);
		if (result != null && result.hasFieldErrors(this.attrName)) {
			return TagSupport.EVAL_BODY_INCLUDE;
		} else {
			return TagSupport.SKIP_BODY;
		}
	}
}
