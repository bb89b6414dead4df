package com.drabelix.reader.internal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.entity.ShelfBook;
import com.drabelix.reader.internal.entity.ShelfItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shelf list rows. An item whose type field is 1 is a book, and any other value is the
 * local-files entry.
 */
public final class ShelfListAdapter extends BaseAdapter {
  protected Context context;
  private LayoutInflater inflater;
  private List<ShelfItem> items;

  public ShelfListAdapter(Context context, List<ShelfItem> items) {
    this.context = context;
    this.items = items;
    this.inflater = LayoutInflater.from(context);
  }

  public final int getCount() {
    return this.items != null ? this.items.size() : 0;
  }

  // Positions past the end of the list yield the index itself instead of an item
  public final Object getItem(int position) {
    return position < this.items.size() ? this.items.get(position) : Integer.valueOf(position);
  }

  public final long getItemId(int position) {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null)
      convertView = this.inflater.inflate(LayoutIds2.shelfItem, parent, false);
    ImageView coverImage = (ImageView) convertView.findViewById(ViewIds.coverImage);
    ImageView localIcon = (ImageView) convertView.findViewById(ViewIds.localIcon);
    TextView titleText = (TextView) convertView.findViewById(ViewIds.titleText);
    LinearLayout progressLayout = (LinearLayout) convertView.findViewById(ViewIds.progressLayout);
    TextView progressText = (TextView) convertView.findViewById(ViewIds.progressText);
    ProgressBar progressBar = (ProgressBar) convertView.findViewById(ViewIds.progressBar);
    TextView unreadText = (TextView) convertView.findViewById(ViewIds.unreadText);
    TextView updateText = (TextView) convertView.findViewById(ViewIds.updateText);
    ImageView badge = (ImageView) convertView.findViewById(ViewIds.badge);
    ShelfItem shelfItem = (ShelfItem) getItem(position);
    // Each branch sets every visibility itself, because a recycled row would otherwise keep the
    // last row's state.
    if (1 == shelfItem.type) {
      ShelfBook book = shelfItem.book;
      coverImage.setVisibility(View.VISIBLE);
      localIcon.setVisibility(View.INVISIBLE);
      badge.setVisibility(View.INVISIBLE);
      progressLayout.setVisibility(View.INVISIBLE);
      // Clearing first stops a recycled row from showing the old cover until Picasso delivers the
      // new one.
      coverImage.setImageBitmap(null);
      Picasso.with(this.context).load(book.getImage()).into(coverImage);
      titleText.setText(book.getTitle());
      String sub = shelfItem.unreadCount;
      // An empty or "0" unread count means no unread chapters. "5" gives "5章未读".
      if ((TextUtils.isEmpty(sub)) || ("0".equals(sub))) {
        unreadText.setVisibility(View.VISIBLE);
        unreadText.setText("无未读章节");
      } else {
        unreadText.setVisibility(View.VISIBLE);
        unreadText.setText(sub + "章未读");
      }
      String foot = shelfItem.lastChapterTitle;
      // An empty or "0" last chapter title hides the update line.
      if (!TextUtils.isEmpty(foot)) {
        if ("0".equals(foot)) {
          updateText.setVisibility(View.GONE);
        } else {
          updateText.setVisibility(View.VISIBLE);
          updateText.setText("更新至: " + foot);
        }
      } else {
        updateText.setVisibility(View.GONE);
      }
      // selected takes precedence over state and hides progress. State 1 shows the badge only when
      // checked. State 2 shows total as a percent, so total should stay within the bar's 0–100.
      // State 3 shows a waiting label with the bar at zero.
      if (shelfItem.selected) {
        progressLayout.setVisibility(View.INVISIBLE);
      } else if (shelfItem.state == 1) {
        progressLayout.setVisibility(View.INVISIBLE);
        if (shelfItem.checked)
          badge.setVisibility(View.VISIBLE);
      } else if (shelfItem.state == 2) {
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText(shelfItem.total + "%");
        progressBar.setProgress(shelfItem.total);
      } else if (shelfItem.state == 3) {
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText("等待下载");
        progressBar.setProgress(0);
      } else {
        progressLayout.setVisibility(View.INVISIBLE);
      }
    } else {
      localIcon.setVisibility(View.VISIBLE);
      coverImage.setVisibility(View.INVISIBLE);
      badge.setVisibility(View.INVISIBLE);
      progressLayout.setVisibility(View.INVISIBLE);
      titleText.setText("本地文件");
      unreadText.setVisibility(View.GONE);
      updateText.setVisibility(View.GONE);
    }
    return convertView;
  }
}
