/*
 * Spreads the items of a source ListAdapter over pages of nine, one GridPage each, shown in a
 * ViewPager with a CirclePagerIndicator marking the current page. setAdapter registers a
 * ControllerDataObserver, so data changes call refreshPages. refreshPages adds or drops GridPages
 * to match the page count, rebinds their items and updates the pager and indicator.
 * PagerLayoutListener supplies the grid size once layout is known and also calls refreshPages.
 * Click, long-click and block-click events from a page are turned into positions in the source
 * adapter and passed to the listeners set here.
 */
package com.drabelix.reader.internal.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListAdapter;

import com.lanlemex.adapter.OnItemBlockClickListener;
import com.drabelix.reader.internal.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于 {@link ViewPager} 的九宫格视图控制对象。
 * 
 * <p>该对象实现了分页适配器逻辑；{@link ViewPager} 支持左右翻页查看，指示器会显示
 * 当前页位置。
 * 
 */
public final class NineGridController implements OnPageChangeListener, OnItemClickListener, OnItemLongClickListener, OnItemBlockClickListener {
    Context context;
    ViewPager viewPager;
    private CirclePagerIndicator indicator;
    /**
     * Usable grid area in pixels, written by PagerLayoutListener and handed to every page's
     * adapter on each refresh once both values are set.
     */
    int gridWidth;
    int gridHeight;
    private List<GridPage> pages;
    /**
     * Replaced together with pageAdapter whenever the page count changes, and refilled with each
     * page's GridView on every refresh.
     */
    private List<View> pageViews;
    private ViewPagerAdapter pageAdapter;
    
    /** 原视图适配器。 */
    ListAdapter adapter;
    
    private ControllerDataObserver observer;
    
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnItemBlockClickListener itemBlockClickListener;

    /**
     * 构造 <code>NineGridController</code> 对象。
     * 
     * @param context 运行环境。
     * @param viewPager 分页视图控件。
     * @param indicator 分页指示控件。
     */
    public NineGridController(Context context, ViewPager viewPager, CirclePagerIndicator indicator) {
        this.context = context;
        
        this.viewPager = viewPager;
        this.indicator = indicator;
        this.viewPager.setOnPageChangeListener(this);
        
        // -1 表示尚未获得布局尺寸，使用宽高数值的地方均需要注意这点。
        gridWidth = -1;
        gridHeight = -1;
        // The pager's size is only known after layout, so this listener fills gridWidth and
        // gridHeight then and refreshes the pages.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new PagerLayoutListener(this));
        
        pages = new ArrayList<GridPage>();
        pageViews = new ArrayList<View>();
    }
    
    /**
     * Needs a source adapter because it reads adapter.getCount(); setAdapter and the layout
     * listener only call it after one is set.
     */
    final void refreshPages() {
        int oldCount = pageAdapter != null ? pageAdapter.getCount() : -1;
        // Rounds up: 20 items give 20 / 9 = 2 full pages plus one for the remainder of 2, so 3
        // pages, while 0 items give 0 pages.
        int pageCount = adapter.getCount() / 9;
        if (adapter.getCount() % 9 > 0) ++pageCount;
        
        // A new pager adapter is built only when the page count changes, including the first call
        // where oldCount is -1, so pageAdapter is set before it is notified below.
        if (oldCount != pageCount) {
            pageViews = new ArrayList<View>();
            pageAdapter = new ViewPagerAdapter(pageViews);
            viewPager.setAdapter(pageAdapter);
        }
        
        // Existing GridPages are reused and only the missing ones are created.
        for (int i = pages.size(); i < pageCount; ++i) {
            pages.add(new GridPage(this));
        }
        
        while (pages.size() > pageCount) {
            // 从末尾移除多余的页。
            pages.remove(pages.size() - 1);
        }
        
        // Listeners and the grid size are set on every page, not only new ones, so both newly
        // added pages and a size learned since the last refresh take effect.
        for (int i = 0; i < pages.size(); ++i) {
            pages.get(i).gridView.setOnItemClickListener(this);
            pages.get(i).gridView.setOnItemLongClickListener(this);
            pages.get(i).adapter.setOnItemBlockClickListener(this);
            
            if (gridWidth != -1 && gridHeight != -1) {
                pages.get(i).adapter.setContainerSize(gridWidth, gridHeight);
            }
            
            pages.get(i).bindItems(i);
        }
        
        pageViews.clear();
        for (int i = 0; i < pages.size(); ++i) {
            pageViews.add(pages.get(i).gridView);
        }
        
        pageAdapter.notifyDataSetChanged();
        
        // Clamps the current page into 0..pageCount-1. Being on page 4 when only 3 pages remain
        // moves to page 2, and with no pages min gives -1, so max returns 0.
        int position = Math.max(Math.min(viewPager.getCurrentItem(), pageViews.size() - 1), 0);
        if (position != viewPager.getCurrentItem()) viewPager.setCurrentItem(position);
        
        indicator.update(pageViews.size(), position);
    }
    
    /**
     * 页切换事件处理。
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    /**
     * 页切换事件处理。
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        
    }

    /**
     * 页切换事件处理，会调整指示器的显示状态。
     */
    @Override
    public void onPageSelected(int position) {
        indicator.update(pageViews.size(), position);
    }

    /**
     * 设置单击条目事件处理程序。
     * 
     * @param listener 事件处理程序。
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
    
    /**
     * 设置长按条目事件处理程序。
     * 
     * @param listener 事件处理程序。
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * 设置数据源并更新分页内容。
     * 
     * @param listAdapter 数据源；若为空或重写，原数据源的事件侦听会被去除。
     */
    public void setAdapter(ListAdapter listAdapter) {
        // A null listAdapter only unregisters the old observer, which is then dropped so it is not
        // unregistered twice. The old adapter stays in place and the pages are not rebuilt.
        if (adapter != null) {
            if (observer != null) adapter.unregisterDataSetObserver(observer);
            observer = null;
        }
        
        if (listAdapter != null) {
            adapter = listAdapter;
            observer = new ControllerDataObserver(this);
            adapter.registerDataSetObserver(observer);
            
            refreshPages();
        }
    }

    /**
     * 设置子视图单击事件处理程序。
     * 
     * @param listener 事件处理程序。
     */
    public void setOnItemBlockClickListener(OnItemBlockClickListener listener) {
        itemBlockClickListener = listener;
    }

    /**
     * 分页九宫格块被点击。
     */
    @Override
    public void onItemBlockClick(View parent, View view, int position, int id) {
        // Finds which page's grid raised the event by identity and maps its local position to a
        // source position, so item 4 on page 2 becomes 2 * 9 + 4 = 22. Events from grids not in
        // pageViews are dropped.
        for (int i = 0; i < pageViews.size(); ++i) {
            if (parent == pageViews.get(i)) {
                int pos = i * 9 + position;
                if (itemBlockClickListener != null) {
                    itemBlockClickListener.onItemBlockClick(parent, view, pos, id);
                }
                
                return;
            }
        }
    }

    /**
     * 分页条目被点击。
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        for (int i = 0; i < pageViews.size(); ++i) {
            if (parent == pageViews.get(i)) {
                int pos = i * 9 + position;
                if (itemClickListener != null) {
                    // The id passed on is the mapped position, not the id the grid supplied.
                    itemClickListener.onItemClick(parent, view, pos, pos);
                }
                
                return;
            }
        }
    }

    /**
     * 分页条目被长按。
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        for (int i = 0; i < pageViews.size(); ++i) {
            if (parent == pageViews.get(i)) {
                int pos = i * 9 + position;
                // Without a listener, the long click is reported as not handled.
                return itemLongClickListener != null ? itemLongClickListener.onItemLongClick(parent, view, pos, pos) : false;
            }
        }
        
        return false;
    }
}
