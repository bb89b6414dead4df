/*
 * Builds one view per adapter item inside a LinearLayout, with an optional inflated divider
 * between items, and reports clicks by item position. setAdapter rebuilds all children. viewList
 * holds only the item views, so onClick can map a clicked view back to its adapter index.
 */
package com.lanlemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ListLayout extends LinearLayout implements View.OnClickListener{
	private OnItemClickListener listener;
	private List<View> viewList;
	private int dividerResId;
	public ListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.myInit(context, attrs);
	}

	public ListLayout(Context context) {
		super(context);
		this.myInit(context, null);
	}
	
	private void addDividerView() {
		// The value -1 means no divider. setDividerResourceId must be called before setAdapter to
		// affect the views it builds.
		if (-1 != this.dividerResId){
			LayoutInflater.from(getContext()).inflate(this.dividerResId, this);
		}
	}
	private void myInit(Context context, AttributeSet attrs) {
		this.viewList = new ArrayList<View>();
		this.dividerResId = -1;
	}
	
	@Override
	public void onClick(View v) {
		int idx = -1;
		// Searches viewList rather than the children, so dividers don't shift indices. With three
		// items and dividers, children 0, 2 and 4 report as 0, 1 and 2.
		for (int i=0;i<this.viewList.size();++i){
			if (v == this.viewList.get(i)){
				idx = i;
				break;
			}
		}
		if (-1!=idx && null!=this.listener){
			this.listener.onItemClick(this, idx, v);
		}
	}
	
	public void setAdapter(BaseAdapter adapter) {
		this.viewList.clear();
		this.removeAllViews();
		
		if (null!=adapter){
			for (int i=0;i<adapter.getCount();++i){
				// Views are built fresh on each call, with no recycled view or parent passed to
				// the adapter.
				View view = adapter.getView(i, null, null);
				view.setOnClickListener(this);
				this.viewList.add(view);
				this.addView(view);
				if (i < adapter.getCount()-1){
					this.addDividerView();
				}
			}
			
			this.requestLayout();
			this.invalidate();
		}
	}

	public void setDividerResourceId(int dividerResId) {
		this.dividerResId = dividerResId;
	}
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(ListLayout layout, int index, View view);
	}
}
