/*
 * Tree node for a menu: a name, a url, an optional resource number and factory class name, and a
 * list of child items of the same type. The factory class is held as a name only and nothing here
 * loads it. childs may be null for a leaf, and the setter keeps the caller's list itself, so later
 * changes to that list show in the tree.
 */
package com.branevan.sdk.platform.app;

import java.io.Serializable;
import java.util.List;

/**
 * One menu entry. A factoryClass (a MenuItemFactory) replaces it with generated items; a
 * resourceNumber hides it from users without that resource permission.
 */
public class AppMenuItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String url;
	private String resourceNumber;
	private String factoryClass;
	private List<AppMenuItem> childs;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResourceNumber() {
		return resourceNumber;
	}

	public void setResourceNumber(String resourceNumber) {
		this.resourceNumber = resourceNumber;
	}

	public String getFactoryClass() {
		return factoryClass;
	}

	public void setFactoryClass(String factoryClass) {
		this.factoryClass = factoryClass;
	}

	public List<AppMenuItem> getChilds() {
		return childs;
	}

	public void setChilds(List<AppMenuItem> childs) {
		this.childs = childs;
	}

}
