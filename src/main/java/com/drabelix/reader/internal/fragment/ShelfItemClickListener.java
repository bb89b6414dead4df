/*
 * Handles taps on shelf rows. A book row opens the reader for that book, and any other row type
 * opens the import screen. Taps do nothing when the SD card is unavailable or the position is at
 * or past the end of items.
 */
package com.drabelix.reader.internal.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lanlemex.util.APUtil;
import com.drabelix.reader.internal.activity.BookImportActivity;
import com.drabelix.reader.internal.activity.BookReaderActivity;
import com.drabelix.reader.internal.entity.ShelfItem;

final class ShelfItemClickListener implements AdapterView.OnItemClickListener {

  /**
   * 父容器
   */
  final  BookShelfFragment fragment;

  /**
   * 初始化
   *
   * @param fragment 父容器
   */
  ShelfItemClickListener(BookShelfFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * 处理书籍项单击事件
   *
   * @param adapter  适配器
   * @param view     单击的视图
   * @param position 书籍项所在位置
   * @param id       书籍项标识
   */
  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
    if (!APUtil.isSDCardAvailability()) {
      APUtil.toast(this.fragment.getActivity(), "SD卡不可用", Toast.LENGTH_SHORT);
      return;
    }
    // Positions at or past items.size() are ignored, so no index error can come from get.
    if (position < this.fragment.items.size()) {
      ShelfItem item = this.fragment.items.get(position);
      if (1 == item.type) {
        // A selected book is not opened, so a tap on it does nothing.
        if (!item.selected) {
          Intent intent = new Intent(fragment.getActivity(), BookReaderActivity.class);
          intent.putExtra("from", "from_book_shelf");
          // The book goes into the Intent as an extra, so ShelfBook has to be a type that putExtra
          // accepts, such as Serializable or Parcelable.
          intent.putExtra("shelf_book", item.book);
          this.fragment.startActivity(intent);
        }
      } else {
        Intent intent = new Intent(fragment.getActivity(), BookImportActivity.class);
        this.fragment.startActivity(intent);
      }
    }
  }
}
