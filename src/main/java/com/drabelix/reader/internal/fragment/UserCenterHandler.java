/*
 * Handler owned by UserCenterFragment; for each message it returns at once when the fragment has
 * no activity or the activity is finishing.
 */
package com.drabelix.reader.internal.fragment;

import android.os.Handler;
import android.os.Message;

final class UserCenterHandler extends Handler {
	final UserCenterFragment owner;
	
	UserCenterHandler(UserCenterFragment owner){
		this.owner = owner;
	}
	@Override
	public final void handleMessage(Message msg) {
		if (owner.getActivity() == null || owner.getActivity().isFinishing()) {
			return;
		}
	}
}
