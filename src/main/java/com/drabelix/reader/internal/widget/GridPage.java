/*
 * Holds one page of the nine-item grid: an inflated GridView with its own ShelfAdapter over a
 * private item list. bindItems(page) refills that list with up to nine items from the controller's
 * source adapter, starting at page * 9. For example, page 2 of 20 items takes items 18 and 19.
 */
package com.drabelix.reader.internal.widget;

import android.view.LayoutInflater;
import android.widget.GridView;

import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.adapter.ShelfAdapter;
import com.drabelix.reader.internal.entity.ShelfItem;

import java.util.ArrayList;
import java.util.List;

final class GridPage {
    final NineGridController controller;
    GridView gridView;
    List<ShelfItem> items;
    ShelfAdapter adapter;
    int position;

    public GridPage(NineGridController controller) {
        this.controller = controller;
        
        gridView = (GridView) LayoutInflater.from(controller.context).inflate(LayoutIds2.gridPage, null);
        items = new ArrayList<ShelfItem>();
        adapter = new ShelfAdapter(controller.context, items);
        adapter.setHeaderView(gridView);
        gridView.setAdapter(adapter);
    }
    
    public void bindItems(int page) {
        this.position = page;
        
        items.clear();
        // With no source adapter, the page is left empty.
        if (controller.adapter != null) {
            int start = page * 9;
            for (int i = 0; i < 9 && start < controller.adapter.getCount(); ++start, ++i) {
                items.add((ShelfItem) controller.adapter.getItem(start));
            }
        }
        
        adapter.notifyDataSetChanged();
    }
}
