/*
 * Confirm handler that dismisses promptDialog, then deletes the wallpaper at the activity's
 * deleteWallpaperPosition, which is read at click time.
 */
package com.drabelix.reader.internal.activity;

import android.view.View;

final class ReaderDeleteWallpaperClickListener implements View.OnClickListener {
    final BookReaderActivity activity;

    ReaderDeleteWallpaperClickListener(BookReaderActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		this.activity.promptDialog.dismiss();
		this.activity.deleteWallpaper(this.activity.deleteWallpaperPosition);
	}
}
