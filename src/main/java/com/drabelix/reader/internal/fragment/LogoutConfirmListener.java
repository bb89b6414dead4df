/*
 * Confirm button of the logout prompt: it dismisses the dialog, then clears the stored user and
 * redraws the user center.
 */
package com.drabelix.reader.internal.fragment;

import android.view.View;
import android.view.View.OnClickListener;

import com.drabelix.reader.internal.json.entity.UserInfo;

final class LogoutConfirmListener implements OnClickListener {
	final UserCenterFragment owner;
	LogoutConfirmListener(UserCenterFragment owner){
		this.owner = owner;
	}
	@Override
	public final void onClick(View view) {
		owner.logoutDialog.dismiss();
		// Reads the stored user record, clears it and saves it back; refreshUserInfo(null) then
		// reloads that saved record to redraw the screen.
		UserInfo.readFromLocal(owner.getActivity())
		.clear()
		.writeIntoLocal(owner.getActivity());
        owner.refreshUserInfo(null);
	}
}
