/*
 * Shows a tappable list of BookQuery entries inside a container view, labelled by each entry's
 * getKey(). It reports showing, hiding and picks to a SelectionListener, tagged with the key
 * passed to show. bind must run before show, hide or isShowing, because those read the container
 * and list views that bind looks up. show copies the entries into the popup's own list and
 * rebuilds the labels from them. A tap on a row reports the entry at that position and hides the
 * popup, while a tap on the container itself only hides it.
 */
package com.drabelix.reader.internal.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.lanlemex.widget.ListLayout;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.adapter.TextListAdapter;
import com.drabelix.reader.internal.entity.BookQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉窗口对象，用于浮动显示一组条目以供选择。
 * 
 */
public final class DropdownPopup implements View.OnClickListener, ListLayout.OnItemClickListener {
	/** 运行环境。*/
	protected Context context;
	
	/** 浮动窗口容器。*/
	private LinearLayout container;
	
	/** 条目容器。*/
	private ListLayout list;
	
	/** 条目文本队列。*/
    private List<String> labels;
    
    /** 条目文本数据适配器。 */
    private TextListAdapter adapter;
    
    /** 条目数据队列。 */
    private List<BookQuery> entries;
    
    /** 当前下拉列表关联的键值。 */
    private String key;
    
    /** 选择侦听器。 */
    private SelectionListener listener;
    
	/**
	 * 构建 <code>DropdownPopup</code> 对象。
	 * 
	 * @param context 运行环境。
	 */
	public DropdownPopup(Context context) {
		this.context = context;
        
        labels = new ArrayList<String>();
        adapter = new TextListAdapter(context, labels);
        entries = new ArrayList<BookQuery>();
        key = "";
	}
	
	public void hide() {
	    // Only a visible popup is hidden and reported, so calling hide on an already hidden popup
	    // sends no onVisibilityChanged(key, false).
	    if (container.getVisibility() == View.VISIBLE) {
	    	container.setVisibility(View.GONE);
	    	if (listener != null) listener.onVisibilityChanged(key, false);
	    }
	}
	
	/**
	 * 绑定操作视图。
	 * 
	 * @param parent 操作视图的所属视图。
	 */
	public void bind(View parent) {
		container = (LinearLayout) parent.findViewById(ViewIds.dropdownContainer);
		list = (ListLayout) parent.findViewById(ViewIds.dropdownList);
		
		container.setOnClickListener(this);
		list.setOnItemClickListener(this);
	}
	
	/**
	 * 设置界面事件的侦听器。
	 * 
	 * @param listener 事件侦听器。
	 */
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}
	
	public void show(String key, List<BookQuery> entries) {
		this.key = key;
		
		container.setVisibility(View.VISIBLE);
        
        this.entries.clear();
        // A null list leaves the popup shown but empty, and the copy keeps later changes to the
        // caller's list out of this popup.
        if (entries != null) this.entries.addAll(entries);
        
        labels.clear();
        for (int i = 0; i < this.entries.size(); ++i) {
            labels.add(this.entries.get(i).getKey());
        }
        list.setAdapter(adapter);
        
        if (listener != null) listener.onVisibilityChanged(key, true);
	}
	
	public String getKey() {
		return key;
	}
	
	public boolean isShowing() {
		return container.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void onClick(View view) {
		if (container == view) {
			hide();
		}
	}

	@Override
	public void onItemClick(ListLayout list, int position, View view) {
		// A position beyond the copied entries sends no selection callback, but the popup still
		// hides.
		if (position < entries.size()) {
			BookQuery entry = entries.get(position);
			if (listener != null) listener.onEntrySelected(key, entry);
		}
		
		hide();
	}
}
