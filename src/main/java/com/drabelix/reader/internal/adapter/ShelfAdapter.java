/*
 * Lays out bookshelf cells sized from the container reported by setContainerSize, and draws each
 * ShelfItem either as a book with cover, title and status overlay or as a local-file entry. The
 * first inflated view is measured once at its natural size. That size and the container size then
 * fix the cell at a third of each dimension and a 3:4 cover size, which is cached until the
 * container changes. A selected book shows a clickable icon whose clicks reach the
 * OnItemBlockClickListener with the row position and block id 1.
 */
package com.drabelix.reader.internal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlemex.adapter.ItemTag;
import com.lanlemex.adapter.OnItemBlockClickListener;
import com.lanlemex.util.PixelUtil;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.entity.ShelfBook;
import com.drabelix.reader.internal.entity.ShelfItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 书架适配器。 以每行三列的网格显示书架上的书籍及其更新、下载状态。
 */
public final class ShelfAdapter extends BaseAdapter implements OnClickListener {
	protected Context context;

	private LayoutInflater inflater;
	private List<ShelfItem> items;

	private OnItemBlockClickListener blockClickListener=null;
	private View headerView;
	
	/**
	 * All six sizes start at -1, meaning not yet known, and each calculation below runs only once
	 * its inputs are no longer -1.
	 */
	protected int containerWidth;
	protected int containerHeight;
	protected int itemWidth;
	protected int itemHeight;
	protected int coverWidth;
	protected int coverHeight;

	public ShelfAdapter(Context context, List<ShelfItem> items) {
		super();
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		containerWidth = -1;
		containerHeight = -1;
		itemWidth = -1;
		itemHeight = -1;
		coverWidth = -1;
		coverHeight = -1;
	}

	/**
	 * Only a real change resets the cover size, so repeated calls with the same size keep the
	 * cached cover; the measured item size is kept either way.
	 */
	public final void setContainerSize(int width, int height) {
		if (containerWidth != width 
				|| containerHeight != height) {
			containerWidth = width;
			containerHeight = height;
			//Reset to re-calculate.
			coverWidth = -1;
			coverHeight = -1;
		}
	}

	public final void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public final void setOnItemBlockClickListener(OnItemBlockClickListener l) {
		blockClickListener = l;
	}

	@Override
	public final int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		// A position at or past the list size returns the position itself as an Integer instead of
		// a ShelfItem.
		return position < items.size() ? items.get(position) : position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(LayoutIds2.L, null);
			// Measured with UNSPECIFIED specs on the first inflation only, which gives the cell's
			// natural size with no outside limit. Afterwards its width is switched to match the
			// parent, and the third argument is view type 0.
			if (itemWidth == -1
			|| 	itemHeight == -1) {
				LayoutParams params = convertView.getLayoutParams();
				if (params == null) {
					params = new AbsListView.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					convertView.setLayoutParams(params);
				}
				convertView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemWidth = convertView.getMeasuredWidth();
				itemHeight = convertView.getMeasuredHeight();
				params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
				convertView.setLayoutParams(params);
			}
		}

		final View container = convertView.findViewById(ViewIds.Z);
		final ImageView cover = (ImageView) convertView.findViewById(ViewIds.M);
		final ImageView localIcon = (ImageView) convertView.findViewById(ViewIds.J);
		final TextView title = (TextView) convertView.findViewById(ViewIds.dv);
		final LinearLayout infoContainer = (LinearLayout) convertView.findViewById(ViewIds.ai);
		final TextView updateSubTitle = (TextView) convertView.findViewById(ViewIds.dl);
		final TextView updateTitle = (TextView) convertView.findViewById(ViewIds.dn);
		final TextView downloadSubTitle = (TextView) convertView.findViewById(ViewIds.cR);
		final ProgressBar downloadProgress = (ProgressBar) convertView.findViewById(ViewIds.bL);

		final ImageView checkIcon = (ImageView) convertView.findViewById(ViewIds.O);
		final ImageView selectIcon = (ImageView) convertView.findViewById(ViewIds.N);

		//Resize the item to a third of the container in each direction.
		if (containerWidth != -1 && containerHeight != -1) {
			int w = containerWidth / 3;
			int h = containerHeight / 3;
			android.view.ViewGroup.LayoutParams params = convertView
					.getLayoutParams();
			if (params == null) {
				params = new AbsListView.LayoutParams(w, h);
			}
			params.width = w;
			params.height = h;
			convertView.setLayoutParams(params);
		}
		//Calculate the cover size from the container and item proportions.
		if ((coverWidth == -1 || coverHeight == -1)
				&& containerWidth != -1 && containerHeight != -1
				&& itemWidth != -1 && itemHeight != -1) {
			// A 1080x1620 container gives containRatio 0.667 and a 300x500 item gives itemRatio
			// 0.6, which is not greater, so the height branch runs. If dpToPx(120) is 360,
			// coverHeight = 540 - 500 + 360 = 400 and coverWidth = 300. When the item is
			// proportionally wider than the container, width is computed instead and height is set
			// to width / 0.75.
			float containRatio = (float) containerWidth/ containerHeight;
			float itemRatio = (float) itemWidth / itemHeight;
			if (itemRatio > containRatio) {
				coverWidth = containerWidth / 3 - itemWidth + PixelUtil.dpToPx(context, 90);
				coverHeight = (int) (coverWidth / 0.75f);
			} else {
				coverHeight = containerHeight / 3 - itemHeight + PixelUtil.dpToPx(context, 120);
				coverWidth = (int) (coverHeight * 0.75f);
			}
		}
		//Here dynamically adjust the cover size.
		if (coverWidth != -1 || coverHeight != -1) {
			android.view.ViewGroup.LayoutParams coverParams = container.getLayoutParams();
			if (coverParams == null) {
				coverParams = new LinearLayout.LayoutParams(coverWidth, coverHeight);
			}
			coverParams.width = coverWidth;
			coverParams.height = coverHeight;
			container.setLayoutParams(coverParams);
		}
		
		ShelfItem item = (ShelfItem) getItem(position);
		// A type field of 1 marks a book entry; any other value is drawn as the local-file
		// entry.
		if (1 == item.type) {
			final ShelfBook shelfBook = item.book;
			
			cover.setVisibility(View.VISIBLE);
			localIcon.setVisibility(View.INVISIBLE);

			// All overlays are hidden first because a recycled cell may still show them from
			// another book, and the branches below turn on only what applies.
			checkIcon.setVisibility(View.INVISIBLE);
			selectIcon.setVisibility(View.INVISIBLE);
			infoContainer.setVisibility(View.INVISIBLE);

			//Clear the previous image before loading the new cover.
			cover.setImageBitmap(null);
			Picasso.with(context)
				.load(shelfBook.getImage())
				.into(cover);
			title.setText(shelfBook.getTitle());

			// Selection takes priority over every state. The tag carries the position and block id
			// 1, which onClick passes to the listener.
			if (item.selected) {
				infoContainer.setVisibility(View.INVISIBLE);
				selectIcon.setVisibility(View.VISIBLE);
				selectIcon.setTag(new ItemTag(position, 1));
				selectIcon.setOnClickListener(this);
			} else if (item.state == 1) {
				infoContainer.setVisibility(View.INVISIBLE);
				
				if (item.checked) {
					checkIcon.setVisibility(View.VISIBLE);
				}
				boolean hasInfo = false;
				String lastUpdate = item.updateCount;
				if (!TextUtils.isEmpty(lastUpdate) 
						&& !"0".equals(lastUpdate)) {
					hasInfo = true;
					updateTitle.setVisibility(View.VISIBLE);
					updateTitle.setText("最近更新: " + lastUpdate + "章");
				} else {
					updateTitle.setVisibility(View.GONE);
				}
				String unreadChapCnt = item.unreadCount;
				if (!TextUtils.isEmpty(unreadChapCnt) 
						&& !"0".equals(unreadChapCnt)) {
					hasInfo = true;
					updateSubTitle.setVisibility(View.VISIBLE);
					updateSubTitle.setText(unreadChapCnt + "章未读");
				} else {
					updateSubTitle.setVisibility(View.GONE);
				}
				if (hasInfo) {
					infoContainer.setVisibility(View.VISIBLE);
					downloadSubTitle.setVisibility(View.GONE);
					downloadProgress.setVisibility(View.GONE);
				}
			} else if (item.state == 2) {
				infoContainer.setVisibility(View.VISIBLE);
				updateSubTitle.setVisibility(View.GONE);
				updateTitle.setVisibility(View.GONE);
				downloadSubTitle.setVisibility(View.VISIBLE);
				downloadProgress.setVisibility(View.VISIBLE);
				downloadSubTitle.setText(item.total + "%");
				downloadProgress.setProgress(item.total);
			} else if (item.state == 3) {
				infoContainer.setVisibility(View.VISIBLE);
				updateSubTitle.setVisibility(View.GONE);
				updateTitle.setVisibility(View.GONE);
				downloadSubTitle.setVisibility(View.VISIBLE);
				downloadProgress.setVisibility(View.VISIBLE);
				downloadSubTitle.setText("等待下载");
				downloadProgress.setProgress(0);
			} else {
				infoContainer.setVisibility(View.INVISIBLE);
			}
		} else {
			localIcon.setVisibility(View.VISIBLE);
			cover.setVisibility(View.INVISIBLE);
			
			checkIcon.setVisibility(View.INVISIBLE);
			selectIcon.setVisibility(View.INVISIBLE);
			infoContainer.setVisibility(View.INVISIBLE);
			
			title.setText("本地文件");
		}
		return convertView;
	}

	@Override
	public final void onClick(View v) {
		Object o = v.getTag();
		//If something is wrong, donot call the listener.
		//v.getTag() will return null if no tag has been set.
		if (o != null && o instanceof ItemTag
			&& blockClickListener != null) {
			// Passes the header view from setHeaderView, the clicked view, and the position and
			// block id taken from its ItemTag.
			blockClickListener.onItemBlockClick(headerView 
					, v, ((ItemTag)o).position, ((ItemTag)o).blockId);
		}
	}
}
