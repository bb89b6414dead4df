/*
 * Toggles a shelf update from its icon. If no update is running, it starts one with
 * updateBooks(2); otherwise it cancels the update in progress.
 */
package com.drabelix.reader.internal.fragment;

import android.view.View;

final class UpdateIconClickListener implements View.OnClickListener {

  /**
   * 父容器
   */
  final BookShelfFragment fragment;

  /**
   * 初始化
   *
   * @param fragment 父容器
   */
  UpdateIconClickListener(BookShelfFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * 处理单击动作
   *
   * @param view 单击的视图
   */
  @Override
  public void onClick(View view) {


      if (!this.fragment.updating) {
        this.fragment.updateBooks(2);
      } else {
        this.fragment.cancelUpdating();

      }
    }


}
