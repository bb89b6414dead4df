/*
 * Binds menu items to views for the action bar row. getCount adds one position past the items when
 * overflow is on, getItem returns null there, and getView draws that last position as the more
 * icon with no text.
 */
package com.lanlemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlemex.R;
import com.lanlemex.model.APMenuItem;

import java.util.List;

/**
 * The action bar's row: one view per item, then the overflow button when there is overflow.
 */
public class ActionMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<APMenuItem> items;
	private boolean hasOverflow;

	public ActionMenuAdapter(Context context, List<APMenuItem> items, boolean hasOverflow) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.hasOverflow = hasOverflow;
	}

	@Override
	public int getCount() {
		// With three items and overflow, the count is 4 and position 3 is the overflow button.
		return items.size() + (hasOverflow ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, so a GONE state set for one item never carries
		// over to another.
		View view = inflater.inflate(R.layout.ap_item_action_menu, parent, false);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView text = (TextView) view.findViewById(R.id.text);
		if (position < items.size()) {
			APMenuItem item = items.get(position);
			// An icon needs both showAsIcon and an id other than -1.
			if (item.showAsIcon && item.iconResId != -1) {
				icon.setImageResource(item.iconResId);
			} else {
				icon.setVisibility(View.GONE);
			}
			if (item.showAsText) {
				text.setText(item.name);
			} else {
				text.setVisibility(View.GONE);
			}
		} else {
			icon.setImageResource(R.drawable.ap_ic_more);
			text.setVisibility(View.GONE);
		}
		return view;
	}
}
