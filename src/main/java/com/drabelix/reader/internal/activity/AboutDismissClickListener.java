/*
 * Click handler that closes the About activity's copyDialog and does nothing else; the clicked
 * view is not read.
 */
package com.drabelix.reader.internal.activity;

import android.view.View;

final class AboutDismissClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutDismissClickListener(AboutActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		this.activity.copyDialog.dismiss();
	}
}
