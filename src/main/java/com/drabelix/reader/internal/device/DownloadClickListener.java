/*
 * Click handler for a dialog's positive button. It asks the speech utility for its component
 * download URL and opens that URL with the helper's context, so the user can fetch the missing
 * speech service.
 */
package com.drabelix.reader.internal.device;

import android.content.DialogInterface;

import com.lanlemex.util.APUtil;
import com.iflytek.cloud.SpeechUtility;

final class DownloadClickListener implements DialogInterface.OnClickListener {

    final ReadAloudHelper helper;

    DownloadClickListener(ReadAloudHelper helper) {
        this.helper = helper;

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String url = SpeechUtility.getUtility().getComponentUrl();
        APUtil.openUrl(helper.context, url);
    }
}
