/*
 * Forwards each change or invalidation signalled by the source adapter to
 * NineGridController.refreshPages, so the paged grids are rebuilt from the adapter's current
 * contents.
 */
package com.drabelix.reader.internal.widget;

import android.database.DataSetObserver;

final class ControllerDataObserver extends DataSetObserver {
    final NineGridController controller;

    ControllerDataObserver(NineGridController controller) {
        this.controller = controller;
    }

    @Override
    public void onChanged() {
        controller.refreshPages();
    }
    
    @Override
    public void onInvalidated() {
        controller.refreshPages();
    }
}
