/*
 * Shows the community tab: it inflates the layout, sets the action bar title and opens
 * ForumActivity when the forum entry row is tapped. The fragment is both the action bar listener
 * and the click listener for that row, so clicks reach onClick, which matches the clicked view by
 * identity.
 */
package com.drabelix.reader.internal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanlemex.widget.APActionBar;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.activity.ForumActivity;

public class CommunityFragment extends BaseFragment implements OnClickListener,APActionBar.OnActionBarListener {

    private APActionBar actionBar;
    private RelativeLayout forumEntry;


    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View content = inflater.inflate(LayoutIds2.fragment_community, container, false);
        this.actionBar = (APActionBar) content.findViewById(ViewIds.action_bar);
        // No up arrow is shown, and onActionUp below does nothing either way.
        this.actionBar.setDisplayHomeAsUpEnabled(false);
        this.actionBar.setTitle("快听社区");
        this.actionBar.setOnActionBarListener(this);
        this.forumEntry = (RelativeLayout) content.findViewById(ViewIds.forum_entry);
        this.forumEntry.setOnClickListener(this);
        return content;
    }


	/**
	 * Both action bar callbacks are required by the listener interface but do nothing here.
	 */
	@Override
	public void onActionUp(APActionBar actionBar) {
		
	}


	@Override
	public void onAction(APActionBar actionBar, int actionId, View view) {
		
	}


	@Override
	public void onClick(View clicked) {
		// Only the forum entry view opens a screen; a click from any other view falls through with
		// no effect.
		if(this.forumEntry == clicked){
			startActivity(new Intent(getActivity(),ForumActivity.class));
		}
	}
}
