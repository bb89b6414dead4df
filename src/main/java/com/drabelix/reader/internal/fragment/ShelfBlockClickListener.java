package com.drabelix.reader.internal.fragment;

import android.view.View;

import com.lanlemex.adapter.OnItemBlockClickListener;

final class ShelfBlockClickListener implements OnItemBlockClickListener {

  /**
   * 父容器
   */
  final  BookShelfFragment fragment;

  /**
   * 初始化
   *
   * @param fragment 父容器
   */
  ShelfBlockClickListener(BookShelfFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * 处理分组块单击事件
   *
   * @param adapter  适配器
   * @param view     单击的视图
   * @param position 书籍项所在位置
   * @param id       书籍项标识
   */
  @Override
  public void onItemBlockClick(View adapter, View view, int position, int id) {
    // A block click goes straight to the delete confirmation for that position; the view and id
    // are unused.
    this.fragment.showDeleteDialog(position);
  }
}
