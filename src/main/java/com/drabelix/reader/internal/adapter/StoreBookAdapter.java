/*
 * Shows each StoreBook as a cover image loaded through Picasso above its title, reusing a recycled
 * cell when one is given. A null list counts as empty.
 */
package com.drabelix.reader.internal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.json.entity.StoreBook;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 书城书籍适配器。 用于在界面显示书籍的封面和书名。
 */
public final class StoreBookAdapter extends BaseAdapter {
	protected Context					context;

	private LayoutInflater				inflater;
	private List<StoreBook>				items;

	public StoreBookAdapter(Context context, List<StoreBook> items) {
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
		StoreBook book = (StoreBook) getItem(position);
		if (convertView == null) {
			// Inflated with no parent, so the cell root's layout_* attributes are dropped.
			convertView = inflater.inflate(LayoutIds2.K, null);
		}

		final ImageView cover = (ImageView) convertView.findViewById(ViewIds.M);
		// Clearing the bitmap first stops a recycled cell from showing the previous book's cover
		// while the new one loads.
		cover.setImageBitmap(null);
		Picasso.with(context)
			.load(book.getImage())
			.into(cover);
		
		((TextView) convertView.findViewById(ViewIds.dv)).setText(book.getTitle());
		return convertView;
	}
}
