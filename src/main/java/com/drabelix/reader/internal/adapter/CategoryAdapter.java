/*
 * Shows each BookCategory as a row with its title and description, inflating a new row only when
 * no recycled view is passed in. A null list is reported as zero rows.
 */
package com.drabelix.reader.internal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.json.entity.BookCategory;

import java.util.List;

/**
 * 分类列表适配器。 用于在界面上显示分类的标题和描述。
 */
public final class CategoryAdapter extends BaseAdapter {
	protected Context					context;

	private LayoutInflater				inflater;
	private List<BookCategory>			items;

	public CategoryAdapter(Context context, List<BookCategory> items) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		BookCategory category = (BookCategory) getItem(position);
		if (convertView == null) {
			// Inflated with no parent, so layout_* attributes on the row's root are not applied.
			convertView = inflater.inflate(LayoutIds2.O, null);
		}

		((TextView) convertView.findViewById(ViewIds.dv)).setText(category.getTitle());
		((TextView) convertView.findViewById(ViewIds.t)).setText(category
				.getDescription());
		// Both text fields are set on every call, so a recycled row shows only the current
		// category.
		return convertView;
	}
}
