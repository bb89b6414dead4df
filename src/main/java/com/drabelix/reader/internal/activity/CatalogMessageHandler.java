package com.drabelix.reader.internal.activity;

import android.os.Handler;
import android.os.Message;

import com.drabelix.reader.internal.task.ChapterDetectTask;
import com.drabelix.reader.internal.task.DownloadCatalogTask;

/**
 * Hands finished catalog tasks to the activity: what 0 carries a ChapterDetectTask, what 1 a
 * DownloadCatalogTask.
 */
final class CatalogMessageHandler extends Handler {
    final BookCatalogActivity activity;

    CatalogMessageHandler(BookCatalogActivity bookcatalogactivity) {
        super();
        this.activity = bookcatalogactivity;
    }

	/** {@inheritDoc} */
	@Override
	public final void handleMessage(Message message) {
		// Results that arrive once the activity is finishing are dropped. Other codes are ignored.
		if (this.activity.isFinishing()) {
            return;
        }
		switch (message.what) {
		case 0:
			BookCatalogActivity.onChaptersDetected(this.activity,
					(ChapterDetectTask) message.obj);
			break;

		case 1:
			BookCatalogActivity.onCatalogDownloaded(this.activity,
					(DownloadCatalogTask) message.obj);
			break;
		}
	}
}
