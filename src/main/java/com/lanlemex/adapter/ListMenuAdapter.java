/*
 * Binds menu items to rows of an overflow list, one row per item, reusing a recycled row when one
 * is given.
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
 * Rows of the action bar's overflow popup: icon (when set) and name.
 */
public class ListMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<APMenuItem> items;

	public ListMenuAdapter(Context context, List<APMenuItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no extra position here, so getItem reads the list directly.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(R.layout.ap_item_list_menu, parent, false);
		APMenuItem item = items.get(position);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		// Because rows are reused, the icon's visibility is set both ways; otherwise a row hidden
		// for an item without an icon would stay hidden. -1 marks no icon.
		if (item.iconResId != -1) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(item.iconResId);
		} else {
			icon.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.text)).setText(item.name);
		return view;
	}
}
