/*
 * Handles the confirm button of the delete dialog. It dismisses the fragment's shared dialog, then
 * deletes the book at the row held in the fragment's selectedPosition.
 */
package com.drabelix.reader.internal.fragment;

import android.view.View;

final class ConfirmDeleteClickListener implements View.OnClickListener {

  /**
   * 父容器
   */
  final  BookShelfFragment fragment;

  /**
   * 初始化
   *
   * @param fragment 父容器
   */
  ConfirmDeleteClickListener(BookShelfFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * 处理单击动作
   *
   * @param view 单击的视图
   */
  @Override
  public void onClick(View view) {
    this.fragment.dialog.dismiss();
    this.fragment.deleteBook(fragment.selectedPosition);
  }
}
