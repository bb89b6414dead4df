package com.drabelix.reader.internal.fragment;

import android.view.View;

/**
 * Click handler that only dismisses the fragment's current dialog and takes no other action.
 */
final class DismissDialogClickListener implements View.OnClickListener {

  /**
   * 父容器
   */
  final  BookShelfFragment fragment;

  /**
   * 初始化
   *
   * @param fragment 父容器
   */
  DismissDialogClickListener(BookShelfFragment fragment) {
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
