package com.drabelix.reader.internal.fragment;

import android.view.View;

/**
 * Cancel button handler that closes the fragment's dialog and does nothing else.
 */
final class CancelDialogClickListener implements View.OnClickListener {

  /**
   * 父容器
   */
  final  BookShelfFragment fragment;

  /**
   * 初始化
   *
   * @param fragment 父容器
   */
  CancelDialogClickListener(BookShelfFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * 处理按钮单击事件
   *
   * @param view 单击的按钮
   */
  @Override
  public void onClick(View view) {
    this.fragment.dialog.dismiss();
  }
}
