/*
 * Shows a list of plain strings, one per row, in the row's title text view. A null list gives zero
 * rows, and a recycled row only has its text replaced.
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

import java.util.List;

public final class TextListAdapter extends BaseAdapter {
  protected Context context;
  private LayoutInflater inflater;
  /**
   * Rows follow this list's order; getView casts each item to String.
   */
  private List<String> items;

  public TextListAdapter(Context context, List<String> items) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.items = items;
  }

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
    String text = (String) getItem(position);
    if (convertView == null)
      convertView = this.inflater.inflate(LayoutIds2.textItem, null);
    TextView titleView = (TextView) convertView.findViewById(ViewIds.titleText);
    titleView.setText(text);
    return convertView;
  }
}
