/*
 * Handles the bookshelf-style action dialog opened from the user center. Action 1 stores the grid
 * layout and action 2 the list layout, and either one redraws the user center so the style
 * subtitle updates. Any other action id is ignored.
 */
package com.drabelix.reader.internal.fragment;

import com.lanlemex.widget.APActionDialog;
import com.lanlemex.widget.APActionDialog.OnActionDialogListener;
import com.drabelix.reader.internal.LocalPrefs;

final class BookshelfStyleListener implements OnActionDialogListener {
	final UserCenterFragment owner;
	BookshelfStyleListener(UserCenterFragment owner){
		this.owner = owner;
	}
	@Override
	public final void onDialogAction(APActionDialog dialog, int action) {
		if(1 == action){
			LocalPrefs.setBookShelfGrid(owner.getActivity(), true);
			owner.refreshUserInfo(null);
		}else if(2 == action){
			LocalPrefs.setBookShelfGrid(owner.getActivity(), false);
			owner.refreshUserInfo(null);
		}
	}
}
