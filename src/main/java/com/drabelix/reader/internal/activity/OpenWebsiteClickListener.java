/*
 * Opens the address shown in the About activity's websiteText through APUtil.openUrl, building the
 * URL by putting a plain http scheme before the displayed text.
 */
package com.drabelix.reader.internal.activity;

import android.view.View;

import com.lanlemex.util.APUtil;

final class OpenWebsiteClickListener implements View.OnClickListener {
    final AboutActivity activity;

    OpenWebsiteClickListener(AboutActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		APUtil.openUrl(this.activity,
				"http://" + this.activity.websiteText.getText());
	}
}
