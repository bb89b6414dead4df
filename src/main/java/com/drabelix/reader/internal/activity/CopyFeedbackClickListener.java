/*
 * Copies the text currently in the About activity's emailText view to the clipboard through the
 * static copyToClipboard, then dismisses copyDialog, so the dialog closes only after the copy.
 */
package com.drabelix.reader.internal.activity;

import android.view.View;

final class CopyFeedbackClickListener implements View.OnClickListener {
    final AboutActivity activity;

    CopyFeedbackClickListener(AboutActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
        AboutActivity.copyToClipboard(this.activity,
                this.activity.emailText.getText().toString());
		this.activity.copyDialog.dismiss();
	}
}
