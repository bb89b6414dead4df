/*
 * Makes the keyboard's search key submit the search box through SearchFragment.submitSearch.
 */
package com.drabelix.reader.internal.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

final class SearchEditorListener implements OnEditorActionListener{
	final SearchFragment owner;
	
	SearchEditorListener(SearchFragment owner){
		this.owner = owner;
	}
	@Override
	public final boolean onEditorAction(TextView v, int actionId,
			KeyEvent event) {
    	// Only IME_ACTION_SEARCH is consumed; returning false for other actions lets the TextView
    	// apply its default handling.
    	boolean consumed = false;
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
        	consumed = true;
            owner.submitSearch();
        }
        return consumed;
	}
}
