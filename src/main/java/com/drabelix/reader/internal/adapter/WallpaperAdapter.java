/*
 * Feeds the reader background picker. It shows one cell per WallpaperReader, followed by a fixed
 * "本地图片" cell and a fixed "自定义" cell. The caller sets which reader cell is checked through
 * setCheckedPosition. The last cell's check mark comes from LocalPrefs, and when that custom
 * choice is saved it takes over, so every reader cell shows unchecked. Thumbnails are loaded by
 * Picasso at 45×60 dp.
 */
package com.drabelix.reader.internal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlemex.util.PixelUtil;
import com.lanlemex.widget.CheckableFrameLayout;
import com.drabelix.reader.internal.DrawableIds;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.json.entity.WallpaperReader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 显示阅读器的背景选择.
 */
public final class WallpaperAdapter extends BaseAdapter {

	/**
	 * 当前选中的项目.
	 */
	public int checkedPosition;

	/**
	 * inflater.
	 */
	private LayoutInflater inflater;

	/**
	 * 数据部分.
	 */
	private List<WallpaperReader> readers;

	/**
	 * Context.
	 */
	protected Context context;

	/**
	 * 构造函数.
	 *
	 * @param context Context
	 * @param readers 背景项
	 */
	public WallpaperAdapter(final Context context, final List<WallpaperReader> readers) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.readers = readers;
		// Setting -1 means no position is checked. setCheckedPosition stores any value without
		// comparing it to getCount.
		this.checkedPosition = -1; // 表示都没有选中，包括"自定义"选项
	}

	/**
	 * 设置选中.
	 *
	 * @param position 选中
	 */
	public final void setCheckedPosition(final int position) {
		this.checkedPosition = position;
	}

	/**
	 * 获取数量，末尾另有"本地图片"和"自定义"两项.
	 */
	@Override
	public final int getCount() {
		// Three readers give 5 cells: positions 0–2 are readers, 3 is the local image cell and 4
		// is the custom cell. A null list still yields the two trailing cells.
		return (this.readers != null ? this.readers.size() + 2 : 2);
	}

	/**
	 * 获取背景项目.
	 *
	 * @param position 位置
	 */
	@Override
	public final Object getItem(final int position) {
		// Valid only below readers.size(). getView calls it only for those positions, because the
		// two trailing cells have no backing item.
		return this.readers.get(position);
	}

	/**
	 * 获取ID.
	 */
	@Override
	public final long getItemId(final int position) {
		return position;
	}

	/**
	 * 获取View.
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View view;

		// inflate view
		if (convertView == null) {
			view = this.inflater.inflate(LayoutIds2.item_wallpaper, parent, false);
		} else {
			view = convertView;
		}
		// Read once per getView call, so the check marks follow the saved preference each time
		// cells are redrawn.
		boolean readerColorCustomSelected = LocalPrefs.isReaderColorCustomSelected(this.context);

		CheckableFrameLayout checkableLayout = (CheckableFrameLayout) view.findViewById(ViewIds.checkable_layout);
		ImageView background = (ImageView) view.findViewById(ViewIds.wallpaper_image);
		ImageView loadFromLocalImage = (ImageView) view.findViewById(ViewIds.local_image);
		TextView titleText = (TextView) view.findViewById(ViewIds.wallpaper_title);

		// The 45×60 dp thumbnail size is converted to pixels for Picasso's resize.
		int w = PixelUtil.dpToPx(this.context, 45);
		int h = PixelUtil.dpToPx(this.context, 60);

		// With 3 readers, positions 0–2 take this branch.
		if (position < getCount() - 2) {
			WallpaperReader reader = (WallpaperReader) getItem(position);

			loadFromLocalImage.setVisibility(View.INVISIBLE);
			background.setVisibility(View.VISIBLE);

			if (readerColorCustomSelected || this.checkedPosition != position) {
				checkableLayout.setChecked(false);
			} else {
				checkableLayout.setChecked(true);
			}

			// A recycled view may still hold the previous cell's image or colour, so both are
			// reset to a plain white background first. A from value other than 1, 2 or 3 leaves
			// the cell white.
			background.setImageDrawable(null);
			background.setBackgroundColor(Color.WHITE);

			// A from of 1 loads the drawable resource resId, 2 paints colorText as a flat
			// background, and 3 loads the file at path through a file URI.
			if (reader.from == 1) {
				Picasso.with(this.context).load(reader.resId).resize(w, h).into(background);
			} else if (reader.from == 2) {
				background.setBackgroundColor(reader.colorText);
			} else if (reader.from == 3) {
				String path = Uri.fromFile(new File(reader.path)).toString();
				Picasso.with(this.context).load(path).resize(w, h).into(background);
			}

			titleText.setText(reader.title);
		} else if (position == getCount() - 2) {
			// The local image cell shows the separate icon view instead of a thumbnail and is
			// never shown checked.
			background.setVisibility(View.INVISIBLE);
			loadFromLocalImage.setVisibility(View.VISIBLE);
			checkableLayout.setChecked(false);
			titleText.setText("本地图片");
		} else {
			loadFromLocalImage.setVisibility(View.INVISIBLE);
			background.setVisibility(View.VISIBLE);
			// The last cell shows the custom wallpaper drawable and is checked only when the saved
			// custom-colour preference is set.
			Picasso.with(this.context).load(DrawableIds.custom_wallpaper).resize(w, h).into(background);
			checkableLayout.setChecked(readerColorCustomSelected);
			titleText.setText("自定义");
		}

		return view;
	}

}
