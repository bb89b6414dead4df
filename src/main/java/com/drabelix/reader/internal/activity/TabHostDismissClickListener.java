package com.drabelix.reader.internal.activity;

import android.view.View;

/**
 * "以后再说" in the update dialog: closes the dialog and does nothing else.
 */
final class TabHostDismissClickListener implements View.OnClickListener {
    final TabHostActivity activity;

    TabHostDismissClickListener(TabHostActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		this.activity.upgradeDialog.dismiss();
	}
}
