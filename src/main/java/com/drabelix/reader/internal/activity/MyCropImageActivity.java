/*
 * Adds an action bar to the base image crop screen: the up arrow finishes with RESULT_CANCELED,
 * and a text action with id 1007 confirms the crop through onCropConfirmed.
 */
package com.drabelix.reader.internal.activity;

import android.os.Bundle;
import android.view.View;

import com.lanlemex.model.APMenu;
import com.lanlemex.widget.APActionBar;
import com.lanlemex.widget.APActionBar.OnActionBarListener;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.cropimage.CropImageActivity;

public class MyCropImageActivity extends CropImageActivity implements
		OnActionBarListener {

	private APActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_crop_image);
		// Follows setContentView, so the crop views are set up with this layout already in place.
		super.setupCropViews();
		actionBar = (APActionBar) findViewById(ViewIds.action_bar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("选择图片");
		actionBar.setOnActionBarListener(this);
		APMenu menu = new APMenu();
		// Id 1007 is the value onAction checks before confirming the crop.
		menu.add(1007, -1, "使用").showAsText();
		actionBar.setMenu(menu);
	}

	@Override
	public void onActionUp(APActionBar ab) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onAction(APActionBar ab, int actionId, View view) {
		if (actionId == 1007) {
			onCropConfirmed();
		}
	}
}
