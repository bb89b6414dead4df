package com.drabelix.reader.internal.activity;

import android.view.View;

/**
 * "立即更新" in the update dialog: closes the dialog, then starts the upgrade service on the
 * package url given at construction.
 */
final class TabHostUpgradeClickListener implements View.OnClickListener {
    final TabHostActivity activity;
    private final String url;

    TabHostUpgradeClickListener(TabHostActivity activity,
                             String url) {
        super();
        this.activity = activity;
        this.url = url;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		this.activity.upgradeDialog.dismiss();
		TabHostActivity.startUpgradeService(this.activity, this.url);
	}
}
