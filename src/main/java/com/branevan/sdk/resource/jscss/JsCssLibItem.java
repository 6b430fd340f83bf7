/*
 * Must sit inside a JsCssLib tag: doStartTag passes path to that ancestor's outputSubItems and
 * renders no body of its own.
 */
package com.branevan.sdk.resource.jscss;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * One web-app file (a path relative to the context root) of the enclosing JsCssLib.
 */
public class JsCssLibItem extends TagSupport {
	private String path;

	public void setPath(String path) {
		this.path = path;
	}

	public int doStartTag() {
		((JsCssLib) findAncestorWithClass(this, JsCssLib.class)).outputSubItems(path);
		return SKIP_BODY;
	}
}
