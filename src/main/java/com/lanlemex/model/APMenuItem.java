/*
 * Holds one menu entry's id, icon resource and title, plus three display flags that start false
 * and are switched on by chainable setters.
 */
package com.lanlemex.model;

public class APMenuItem {
	public int id;
	public int iconResId;
	public String name;
	public boolean showAsIcon;
	public boolean showAsText;
	public boolean showAtMore;

	public APMenuItem(int id, int iconResId, String name) {
		this.id = id;
		this.iconResId = iconResId;
		this.name = name;
	}

	public APMenuItem showAsIcon() {
		this.showAsIcon = true;
		return this;
	}

	public APMenuItem showAsText() {
		this.showAsText = true;
		return this;
	}

	public APMenuItem showAtMore() {
		this.showAtMore = true;
		return this;
	}

	
}
