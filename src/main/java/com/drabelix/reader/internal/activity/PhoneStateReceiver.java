/*
 * Reacts to phone-state broadcasts for a BookReaderActivity. Every broadcast hides the activity's
 * menu, the ringing and off-hook actions pause speech that is playing, and the idle action resumes
 * paused speech.
 */
package com.drabelix.reader.internal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PhoneStateReceiver extends BroadcastReceiver {
	final BookReaderActivity activity;
	
	PhoneStateReceiver(BookReaderActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.hideMenu();
		if ("com.drabelix.action.phone_state_ringing".equals(intent.getAction())) {
			if (activity.speechController.isPlaying()) {
				activity.speechController.pause();
			}
		}
		else
		if("com.drabelix.action.phone_state_offhook".equals(intent.getAction())) {
			if (activity.speechController.isPlaying()) {
				activity.speechController.pause();
			}
		}
		else
		if("com.drabelix.action.phone_state_idle".equals(intent.getAction())) {
			// Resumes whenever speech is paused, whether the ringing or off-hook branch or
			// something else paused it.
			if (activity.speechController.isPaused()) {
				activity.speechController.resume();
			}
		}
	}
}
