package com.drabelix.reader.internal.activity;

import android.view.View;

/**
 * Menu item click: closes the menu dialog, then opens the item named at construction.
 */
final class TabHostItemClickListener implements View.OnClickListener {
    final TabHostActivity activity;
    private final String itemName;

    TabHostItemClickListener(TabHostActivity tabhostactivity,
                             String itemName) {
        super();
        this.activity = tabhostactivity;
        this.itemName = itemName;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		this.activity.upgradeDialog.dismiss();
		TabHostActivity.startUpgradeService(this.activity, this.itemName);
	}
}
