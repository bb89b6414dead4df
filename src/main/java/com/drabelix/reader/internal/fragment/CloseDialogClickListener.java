package com.drabelix.reader.internal.fragment;

import android.view.View;

/**
 * Close handler that only dismisses the fragment's dialog, leaving the selection and the book list
 * untouched.
 */
final class CloseDialogClickListener implements View.OnClickListener {

  /**
   * 父容器
   */
  final BookShelfFragment fragment;

  /**
   * 初始化
   *
   * @param fragment 父容器
   */
  CloseDialogClickListener(BookShelfFragment fragment) {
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
  }
}
