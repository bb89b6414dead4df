package com.drabelix.reader.internal.widget;

import android.support.v4.view.ViewPager;
import android.view.ViewTreeObserver;

import com.drabelix.reader.internal.IdValues;

final class PagerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final NineGridController controller;

    PagerLayoutListener(NineGridController controller) {
        this.controller = controller;
    }

    @Override
    public void onGlobalLayout() {
        ViewPager pager = controller.viewPager;
        // Layout may run before the pager has a size. This waits for a nonzero size, then removes
        // itself so it runs only once. The height also excludes twice the IdValues.shelfGridSpacing
        // dimension. Without a source adapter yet, only the size is kept for its setAdapter.
        if (pager.getWidth() > 0 && pager.getHeight() > 0) {
            pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            controller.gridWidth = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
            controller.gridHeight = pager.getHeight() - pager.getPaddingTop() - pager.getPaddingBottom()
                    - (int)(controller.context.getResources().getDimensionPixelSize(IdValues.shelfGridSpacing) * 2 + 0.5f);
            if (controller.adapter != null) controller.refreshPages();
        }
    }
}
