package com.drabelix.reader.internal.activity;

import android.view.View;

import com.drabelix.reader.internal.filetree.FileNode;

final class BookImportParentClickListener implements View.OnClickListener {
    final BookImportActivity activity;

    BookImportParentClickListener(BookImportActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void onClick(View view) {
		// Moves up one folder. At the root the parent is null and the click does nothing, as it
		// does while no folder is shown (storage not mounted).
		if (this.activity.currentDir == null) {
			return;
		}
		FileNode node = (FileNode) this.activity.currentDir.getParent();
		if (node != null) {
            this.activity.browseTo(node);
        }
	}
}
