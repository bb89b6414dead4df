/*
 * Click handler that asks AboutActivity's static showCopyDialog to open the copy dialog for the
 * held activity, ignoring which view was clicked.
 */
package com.drabelix.reader.internal.activity;

import android.view.View;

final class AboutEmailClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutEmailClickListener(AboutActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		AboutActivity.showCopyDialog(this.activity);
	}
}
