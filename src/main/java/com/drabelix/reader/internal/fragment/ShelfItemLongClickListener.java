package com.drabelix.reader.internal.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.drabelix.reader.internal.entity.ShelfItem;

final class ShelfItemLongClickListener implements AdapterView.OnItemLongClickListener {

  /**
   * 父容器
   */
  final  BookShelfFragment fragment;

  /**
   * 初始化
   *
   * @param fragment 父容器
   */
  ShelfItemLongClickListener(BookShelfFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
    // Only book entries (type 1) get the action dialog. Returning true consumes every long
    // press, so no click follows it.
    if (position < this.fragment.items.size()) {
      ShelfItem item = this.fragment.items.get(position);
      if (1 == item.type) {
        this.fragment.showActionDialog(position);
      }
    }
    return true;
  }
}
