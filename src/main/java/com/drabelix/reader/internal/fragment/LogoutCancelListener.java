/*
 * Cancel button of the logout prompt built in UserCenterFragment; it only dismisses the dialog and
 * leaves the stored user untouched.
 */
package com.drabelix.reader.internal.fragment;

import android.view.View;
import android.view.View.OnClickListener;

final class LogoutCancelListener implements OnClickListener {
	final UserCenterFragment owner;
	LogoutCancelListener(UserCenterFragment owner){
		this.owner = owner;
	}
	@Override
	public final void onClick(View view) {
		owner.logoutDialog.dismiss();
	}
}
