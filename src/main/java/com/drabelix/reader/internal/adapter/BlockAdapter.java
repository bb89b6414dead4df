/*
 * Binds a list of UserMenuItem entries to recycled row views, showing each item's title and
 * subtitle and choosing between an icon and a checkbox block by the item's mode. In mode 2 the
 * block is tagged with its row position and wired to this adapter's onClick. onClick reads that
 * tag and forwards the click to the OnItemBlockClickListener, together with the list view stored
 * by setListView. Both setters should be called before rows are clicked, because onClick only
 * reads the stored values.
 */
package com.drabelix.reader.internal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlemex.adapter.ItemTag;
import com.lanlemex.adapter.OnItemBlockClickListener;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.entity.UserMenuItem;

import java.util.List;

/**
 * Each row shows a menu entry's title and subtitle, laid out by UserMenuItem.getMode().
 */
public final class BlockAdapter extends BaseAdapter implements View.OnClickListener {
  protected Context context;
  private LayoutInflater inflater;
  private List<UserMenuItem> items;
  private OnItemBlockClickListener itemBlockClickListener;
  /**
   * Passed unchanged as the first argument of every block click; it stays null until setListView
   * is called.
   */
  private View listView;

  public BlockAdapter(Context context, List<UserMenuItem> items) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.items = items;
  }

  public final void setListView(View listView) {
    this.listView = listView;
  }

  public final void setItemBlockClickListener(OnItemBlockClickListener listener) {
    this.itemBlockClickListener = listener;
  }

  /**
   * A null list yields zero rows, so getItem and getView are never asked for a position.
   */
  public final int getCount() {
    return this.items != null ? this.items.size() : 0;
  }

  public final Object getItem(int position) {
    return this.items.get(position);
  }

  public final long getItemId(int position) {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    UserMenuItem menuItem = (UserMenuItem) getItem(position);
    // Only a null convertView is inflated; a recycled row keeps the visibilities and listeners
    // left by the item it showed before.
    if (convertView == null)
      convertView = this.inflater.inflate(LayoutIds2.blockItem, parent, false);
    TextView titleText = (TextView) convertView.findViewById(ViewIds.titleText);
    TextView subtitleText = (TextView) convertView.findViewById(ViewIds.subtitleText);
    ImageView iconView = (ImageView) convertView.findViewById(ViewIds.iconView);
    LinearLayout contentLayout = (LinearLayout) convertView.findViewById(ViewIds.contentLayout);
    CheckBox checkBox = (CheckBox) convertView.findViewById(ViewIds.checkBox);
    titleText.setText(menuItem.getTitle());
    subtitleText.setText(menuItem.getSubtitle());
    // Modes other than 1 and 2 change no visibility, so such a row keeps whatever icon or block
    // state its recycled view had.
    if (1 == menuItem.getMode()) {
      iconView.setVisibility(View.VISIBLE);
      contentLayout.setVisibility(View.GONE);
    } else if (2 == menuItem.getMode()) {
      iconView.setVisibility(View.GONE);
      contentLayout.setVisibility(View.VISIBLE);
      checkBox.setChecked(menuItem.isChecked());
      // The tag carries the row position so one shared listener can tell rows apart; the block id
      // is always 1 here.
      contentLayout.setTag(new ItemTag(position, 1));
      contentLayout.setOnClickListener(this);
    }
    return convertView;
  }

  public final void onClick(View view) {
    Object tag = view.getTag();
    // Clicks on views with no ItemTag, or made while no listener is set, are dropped.
    if ((tag != null) && ((tag instanceof ItemTag)) && (this.itemBlockClickListener != null))
      this.itemBlockClickListener.onItemBlockClick(this.listView, view, ((ItemTag) tag).position,
          ((ItemTag) tag).blockId);
  }
}
