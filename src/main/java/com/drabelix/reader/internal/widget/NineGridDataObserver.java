package com.drabelix.reader.internal.widget;

import android.database.DataSetObserver;

final class NineGridDataObserver extends DataSetObserver {
    final NineGridView gridView;

    NineGridDataObserver(NineGridView gridView) {
        this.gridView = gridView;
    }

    /**
     * Change and invalidation are handled alike, and then a new layout pass is requested for the
     * view.
     */
    @Override
    public void onChanged() {
        NineGridView.access$800(this.gridView);
        this.gridView.requestLayout();
    }

    @Override
    public void onInvalidated() {
        NineGridView.access$800(this.gridView);
        this.gridView.requestLayout();
    }
}
