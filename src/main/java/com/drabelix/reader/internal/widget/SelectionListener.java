package com.drabelix.reader.internal.widget;

import com.drabelix.reader.internal.entity.BookQuery;

/**
 * 条目选择侦听器。
 * 
 */
public interface SelectionListener {
	/**
	 * 下拉列表的状态发生改变。
	 * 
	 * @param key 选择事件关联的键值。
	 * @param shown 列表的显示状态。为 <code>TRUE</code> 表示列表已显示；反之，表示列表已隐藏。
	 */
	void onVisibilityChanged(String key, boolean shown);
	
	/**
	 * 选择了一个下拉条目。
	 * 
	 * @param key 选择事件关联的键值。
	 * @param entry 选择的条目。
	 */
	void onEntrySelected(String key, BookQuery entry);
}
