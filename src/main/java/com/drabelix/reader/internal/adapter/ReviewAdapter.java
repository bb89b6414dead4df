/*
 * Renders each BookReviewInfo as a row with an avatar, nickname, formatted time, 1-based floor
 * number and the review text. The avatar first shows a default drawable, and Picasso then loads
 * the review's image into it. The time comes from a string of seconds that is converted to
 * milliseconds and formatted with one shared SimpleDateFormat.
 */
package com.drabelix.reader.internal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabelix.reader.internal.DrawableIds;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.json.entity.BookReviewInfo;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 评论数据适配器。 适配、分离界面和数据， 用于在ListView中显示评论数据。
 */
public final class ReviewAdapter extends BaseAdapter {
	protected Context				context;

	private LayoutInflater			inflater;
	private List<BookReviewInfo>	items;
	private SimpleDateFormat		dateFormat;

	public ReviewAdapter(Context context, List<BookReviewInfo> items) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		// Formats as year/month/day hour:minute in the device's default locale and time zone.
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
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
		BookReviewInfo info = (BookReviewInfo) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(LayoutIds2.P, null);
		}

		ImageView avatar = (ImageView) convertView.findViewById(ViewIds.P);
		TextView nickname = (TextView) convertView.findViewById(ViewIds.cO);
		TextView time = (TextView) convertView.findViewById(ViewIds.de);
		TextView index = (TextView) convertView.findViewById(ViewIds.cB);
		TextView content = (TextView) convertView.findViewById(ViewIds.cv);

		// The default drawable is set first so a recycled row does not keep the last reviewer's
		// picture. noPlaceholder leaves that drawable in place until the load finishes, and
		// skipMemoryCache makes Picasso bypass its memory cache for this load.
		avatar.setImageDrawable(context.getResources().getDrawable(DrawableIds.t));
		Picasso.with(context).load(info.getImage()).noPlaceholder()
				.skipMemoryCache().into(avatar);
		nickname.setText(info.getNickname());
		// 评论时间以秒为单位
		long millis = Long.parseLong(info.getReviewtime())*1000;
		Date date = new Date(millis);
		time.setText(dateFormat.format(date));
		// Row 0 shows "1#" and row 9 shows "10#".
		index.setText((position + 1) + "#");
		content.setText(info.getText());
		return convertView;
	}
}
