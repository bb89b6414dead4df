/*
 * Handler that sends the splash activity on to the main screen for any message, whatever its what
 * code or payload.
 */
package com.drabelix.reader.internal.activity;

import android.os.Handler;
import android.os.Message;

final class SplashMessageHandler extends Handler {
    final SplashActivity activity;

    SplashMessageHandler(SplashActivity activity) {
        super();
        this.activity = activity;
    }

	/** {@inheritDoc} */
	@Override
	public final void handleMessage(Message message) {
		this.activity.goToMain();
	}
}
