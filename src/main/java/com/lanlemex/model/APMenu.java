/*
 * Collects menu entries in insertion order; add builds an APMenuItem, stores it and returns it so
 * its display flags can be chained.
 */
package com.lanlemex.model;

import java.util.ArrayList;
import java.util.List;

public class APMenu {
	private List<APMenuItem> menuItems;

	public APMenu() {
		this.menuItems = new ArrayList<APMenuItem>();
	}

	public APMenuItem add(int id, int iconResId, String title) {
		APMenuItem item = new APMenuItem(id, iconResId, title);
		menuItems.add(item);
		return item;
	}

	public List<APMenuItem> getMenuItems() {
		return menuItems;
	}

}
