package com.drabelix.reader.internal.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 视图回收器，维护已回收的视图队列。
 * 
 */
public final class ViewRecycler {
	/** 视图队列。 */
	private List<View> views;
	
	/**
	 * 构建 <code>ViewRecycler</code> 对象。
	 */
	public ViewRecycler() {
		views = new ArrayList<View>();
	}

	/**
	 * 移除所有记录。
	 */
	public void clear() {
		views.clear();
	}
	
	/**
	 * 添加要回收的视图。
	 * 
	 * @param view 指定视图。
	 */
	public void add(View view) {
		// Null views and views already held are ignored, so a view is queued at most once.
		if (view != null && !views.contains(view)) {
			views.add(view);
		}
	}
	
	/**
	 * 获取一个已回收的视图。
	 * 
	 * @return 返回已回收的视图，若视图队列为空则返回 <code>null</code>。
	 */
	public View obtain() {
		// Views are handed out in the order they were added.
		return views.size() > 0 ? views.remove(0) : null;
	}
	
	/**
	 * 获取视图队列。
	 * 
	 * @return 返回所有已添加的视图。
	 */
	public List<View> getViews() {
		// Returns the live list, so changing it changes the queue.
		return views;
	}
}
