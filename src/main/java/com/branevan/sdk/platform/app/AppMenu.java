/*
 * Holds an application's menu as an ordered list of items that starts empty and can be swapped out
 * whole.
 */
package com.branevan.sdk.platform.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<AppMenuItem> items = new ArrayList<>();

	/**
	 * @return the items
	 */
	public List<AppMenuItem> getItems() {
		// Returns the live list, so callers can add items in place.
		return items;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(List<AppMenuItem> items) {
		this.items = items;
	}

}
