/*
 * Shows the title of each BookRank in a row, inflating a new row only when no recycled view is
 * passed in. A null list counts as empty.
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
import com.drabelix.reader.internal.json.entity.BookRank;

import java.util.List;

/**
 * 排行榜适配器。 用于在界面上显示排行榜的标题。
 */
public final class RankAdapter extends BaseAdapter {
	protected Context				context;

	private LayoutInflater			inflater;
	private List<BookRank>			items;

	public RankAdapter(Context context, List<BookRank> items) {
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
		// The cast relies on the list holding BookRank entries.
		BookRank rank = (BookRank) getItem(position);
		if (convertView == null) {
			// Inflated with no parent, so the row root's layout_* attributes are ignored.
			convertView = inflater.inflate(LayoutIds2.R, null);
		}

		((TextView) convertView.findViewById(ViewIds.dv)).setText(rank.getTitle());
		return convertView;
	}
}
