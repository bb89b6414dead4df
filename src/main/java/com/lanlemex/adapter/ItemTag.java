package com.lanlemex.adapter;

/**
 * Set as a clickable block's tag: the row position and which block of the row was clicked.
 */
public class ItemTag {
	public int position;
	public int blockId;

	public ItemTag(int position, int blockId) {
		this.position = position;
		this.blockId = blockId;
	}
}
