/*
 * Sorts checked local books (type 1, source type 0) ahead of all other shelf items. Any two items
 * in the same group compare as equal.
 */
package com.drabelix.reader.internal.fragment;

import com.drabelix.reader.internal.entity.ShelfItem;

import java.util.Comparator;

final class ShelfItemComparator implements Comparator<ShelfItem> {

  /**
   * 父容器
   */
  final  BookShelfFragment fragment;

  /**
   * 初始化
   *
   * @param fragment 父容器
   */
  ShelfItemComparator(BookShelfFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * 进行比较，确定书籍项之间的顺序
   *
   * @param first 第1个比较对象
   * @param second 第2个比较对象
   * @return 比较结果，0为相等，负整数为左边在前，正整数为右边在前
   */
  @Override
  public int compare(ShelfItem first, ShelfItem second) {
    boolean checked1 = 1 == first.type &&
        first.book.getSourceType() == 0 && first.checked;
    boolean checked2 = 1 == second.type &&
        second.book.getSourceType() == 0 && second.checked;
    int res = 0;
    // Example: a checked local book against an unchecked one gives -1. Two checked books give 0,
    // so a stable sort keeps their existing order.
    if (checked1 && !checked2) {
      res = -1;
    } else if (!checked1 && checked2) {
      res = 1;
    }
    return res;
  }
}
