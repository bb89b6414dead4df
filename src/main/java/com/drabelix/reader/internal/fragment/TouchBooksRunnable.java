/*
 * Calls bookStore.touch for each local book on the shelf (type 1, source type 0), walking items
 * from last to first.
 */
package com.drabelix.reader.internal.fragment;

import com.drabelix.reader.internal.entity.ShelfItem;

final class TouchBooksRunnable implements Runnable {

  /**
   * 父容器
   */
  final  BookShelfFragment fragment;

  /**
   * 初始化
   *
   * @param fragment 父容器
   */
  TouchBooksRunnable(BookShelfFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    // Holds the fragment's monitor during the walk, so other code that locks the fragment cannot
    // run at the same time.
    synchronized (this.fragment) {
      for (int i = this.fragment.items.size() - 1; i >= 0; --i) {
        ShelfItem item = this.fragment.items.get(i);
        if (1 == item.type && item.book.getSourceType() == 0) {
          this.fragment.bookStore.touch(item.book.getBookId());
        }
      }
    }
  }
}
