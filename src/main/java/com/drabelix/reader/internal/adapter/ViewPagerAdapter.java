/*
 * Pages through a fixed list of prebuilt views. instantiateItem adds the view at a position to the
 * container and returns that same view as its key, which is why isViewFromObject compares by
 * identity. destroyItem removes it again, and positions outside the list are ignored.
 */
package com.drabelix.reader.internal.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class ViewPagerAdapter extends PagerAdapter {
  private List<View> pages;

  public ViewPagerAdapter(List<View> pages) {
    this.pages = pages;
  }

  public final void destroyItem(ViewGroup container, int position, Object object) {
    if ((position >= 0) && (position < this.pages.size()))
      container.removeView(this.pages.get(position));
  }

  public final int getCount() {
    return this.pages.size();
  }

  public final Object instantiateItem(ViewGroup container, int position) {
    Object page = null;
    if ((position >= 0) && (position < this.pages.size())) {
      // Added at child index 0 of the container.
      container.addView(this.pages.get(position), 0);
      page = pages.get(position);
    }
    // Null when the position is outside the list.
    return page;
  }

  public final boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
