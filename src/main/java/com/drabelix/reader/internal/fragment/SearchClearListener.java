/*
 * A tap on the search area's outer layout takes focus from the search box and hides the soft
 * keyboard, without clearing the typed text.
 */
package com.drabelix.reader.internal.fragment;

import android.view.View;
import android.view.View.OnClickListener;

import com.lanlemex.util.APUtil;

final class SearchClearListener implements OnClickListener {
	final SearchFragment owner;
	
	SearchClearListener(SearchFragment owner){
		this.owner = owner;
	}
	@Override
	public final void onClick(View view) {
		owner.searchInput.clearFocus();
    	APUtil.hideSoftInputFromWindow(owner.getActivity(), owner.searchInput);
	}
	
}
