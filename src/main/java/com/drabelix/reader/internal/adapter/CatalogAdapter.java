/*
 * Binds a list of BookCatalogItem rows to inflated views that show each chapter title, and marks
 * one row as selected. The selected row gets a light grey background and a visible marker view,
 * while every other row gets white and a hidden marker. Callers set the selected position and then
 * have the list redrawn for the change to show.
 */
package com.drabelix.reader.internal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.reader.book.BookCatalogItem;

import java.util.List;

/**
 * 章节目录适配器。 用于在列表中显示章节标题，并高亮当前选中的章节。
 */
public final class CatalogAdapter extends BaseAdapter {
	protected Context							context;

	private LayoutInflater						inflater;
    private List<BookCatalogItem>				items;
    /**
     * -1 matches no row because positions start at 0, so nothing is highlighted until a position
     * is set.
     */
    public int                                  selectedPosition;

	public CatalogAdapter(Context context, List<BookCatalogItem> items) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
        this.selectedPosition = -1;
	}

    /**
     * Only stores the index; the adapter does not notify the list, so the caller must trigger a
     * redraw.
     */
    public final void setSelectedPosition(int position) {
        selectedPosition = position;
    }

	@Override
	public final int getCount() {
		// A null list is shown as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        BookCatalogItem catalogItem = (BookCatalogItem) getItem(position);
		if (convertView == null) {
            // Inflating against the parent without attaching lets the row's root layout params
            // from the XML take effect.
            convertView = inflater.inflate(LayoutIds2.N,
                    parent, false);
        }

        View selectedView = convertView.findViewById(ViewIds.dw);
        // Both branches set the background and the marker because a recycled row keeps the
        // previous row's state.
        if (selectedPosition == position) {
            convertView.setBackgroundColor(0xffeeeeee);
            selectedView.setVisibility(View.VISIBLE);
        } else {
            convertView.setBackgroundColor(0xffffffff);
            selectedView.setVisibility(View.INVISIBLE);
        }
        ((TextView) convertView.findViewById(ViewIds.dv)).setText(catalogItem.getChapterTitle());

		return convertView;
	}
}
