/*
 * Click handler for a dialog's negative button. It keeps a helper reference but does nothing when
 * clicked.
 */
package com.drabelix.reader.internal.device;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final ReadAloudHelper helper;

    CancelClickListener(ReadAloudHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
