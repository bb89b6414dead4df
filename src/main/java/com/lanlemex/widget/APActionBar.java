/*
 * A custom action bar view that inflates its own layout with an up area, home text, title slot and
 * action row, and reports taps to one OnActionBarListener. setMenu splits a menu's items into an
 * inline list and an overflow list. The click handlers index into those two lists, so taps only
 * map to actions after setMenu has run. A tap on the row past the last inline item opens the
 * overflow popup. Taps in that popup go back to the same listener and then close it.
 */
package com.lanlemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlemex.R;
import com.lanlemex.adapter.ActionMenuAdapter;
import com.lanlemex.adapter.ListMenuAdapter;
import com.lanlemex.model.APMenu;
import com.lanlemex.model.APMenuItem;
import com.lanlemex.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is its own handler for three click sources: the up area, the inline action row and the
 * overflow popup list.
 */
public class APActionBar extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, ListLayout.OnItemClickListener {
	protected ImageView imageUp;
	protected TextView textHome;
	protected TextView textTitle;
	protected ListLayout layoutActions;
	protected LinearLayout layoutUp;
	protected FrameLayout layoutTitle;
	/**
	 * menuItemList holds the items shown inline, in menu order; moreMenuItemList holds the items
	 * flagged showAtMore, which go in the popup. setMenu refills both.
	 */
	protected List<APMenuItem> menuItemList, moreMenuItemList;
	/**
	 * The popup most recently opened by showMore, kept so the overflow list click can dismiss it.
	 */
	protected PopupWindow menuWindow;
	private OnActionBarListener listener;

	public APActionBar(Context context) {
		super(context);
		init(context, null);
	}

	public APActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public APActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	@SuppressWarnings("unused")
	private void init(Context context, AttributeSet attrs) {
		// In the layout editor no child views are inflated or looked up, so the view fields stay
		// null there, while the two lists are created in both cases.
		if(!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.ap_include_actionbar, this, true);
			layoutUp = (LinearLayout) findViewById(R.id.layout_up);
			imageUp = (ImageView) findViewById(R.id.action_up);
			textHome = (TextView) findViewById(R.id.action_home);
			layoutTitle = (FrameLayout) findViewById(R.id.layout_title);
			textTitle = (TextView) findViewById(R.id.action_title);
			layoutActions = (ListLayout) findViewById(R.id.layout_actions);
			
			layoutUp.setOnClickListener(this);
			layoutActions.setDividerResourceId(R.layout.ap_item_divider_vertical);
			layoutActions.setOnItemClickListener(this);
		}
		menuItemList = new ArrayList<APMenuItem>();
		moreMenuItemList = new ArrayList<APMenuItem>();
	}
	
	private void showMore(View anchor) {
		// With no overflow items nothing is inflated and no popup is created.
		if(moreMenuItemList.size() > 0) {
			View menuView = LayoutInflater.from(getContext()).inflate(R.layout.ap_menu_actionbar, null);
			ListView listView = (ListView) menuView.findViewById(R.id.list_view);
			listView.setAdapter(new ListMenuAdapter(getContext(), moreMenuItemList));
			listView.setOnItemClickListener(this);
			// Each call builds a new popup and adapter over the current moreMenuItemList, anchored
			// below the tapped row entry.
			menuWindow = WindowUtil.generatePopupWindow(getContext(), menuView, true);
			menuWindow.showAsDropDown(anchor);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(layoutUp == v) {
			if(null != listener) {
				listener.onActionUp(this);
			}
		}
	}

	@Override
	public void onItemClick(ListLayout listLayout, int position, View view) {
		// Positions below menuItemList's size map to inline items, and any higher position is
		// treated as the overflow entry. Example: with 2 inline items, position 1 reports the
		// second item's id, while position 2 opens the popup at the tapped view.
		if(position < menuItemList.size()) {
			if(null != listener) {
				APMenuItem item = menuItemList.get(position);
				listener.onAction(this, item.id, view);
			}
		} else {
			showMore(view);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes moreMenuItemList, the same list the popup adapter was built on. The
		// popup is dismissed after the tap whether or not a listener is set.
		if(position < moreMenuItemList.size()) {
			if(null != listener) {
				APMenuItem item = moreMenuItemList.get(position);
				listener.onAction(this, item.id, view);
			}
		}
		menuWindow.dismiss();
	}
	
	/**
	 * Restores the defaults: the up arrow is hidden and the up area is not clickable, the home
	 * text is hidden, and the title is shown with other title-slot children removed.
	 */
	public void reset() {
		setDisplayHomeAsUpEnabled(false);
		setDisplayShowHomeEnabled(false);
		setDisplayShowTitleEnabled(true);
	}
	
	/**
	 * Hiding the title first also clears earlier custom views from the title slot before the new
	 * one is added.
	 */
	public void setCustomView(View customView) {
		setDisplayShowTitleEnabled(false);
		layoutTitle.addView(customView);
	}
	
	public void setDisplayHomeAsUpEnabled(boolean enable) {
		if(enable) {
			imageUp.setVisibility(View.VISIBLE);
		} else {
			imageUp.setVisibility(View.GONE);
		}
		// Clickability follows the arrow's visibility, so hiding the arrow also stops the up area
		// from reporting onActionUp.
		layoutUp.setClickable(enable);
	}
	
	public void setDisplayShowHomeEnabled(boolean enable) {
		if(enable) {
			textHome.setVisibility(View.VISIBLE);
		} else {
			textHome.setVisibility(View.GONE);
		}
	}
	
	public void setDisplayShowTitleEnabled(boolean enable) {
		if(enable) {
			textTitle.setVisibility(View.VISIBLE);
		} else {
			textTitle.setVisibility(View.GONE);
		}
		// Removes title-slot children other than the title text; this is how views added by
		// setCustomView are discarded whenever title visibility is set.
		for(int j = 0; j < layoutTitle.getChildCount(); j++) {
			View child = layoutTitle.getChildAt(j);
			if(child != textTitle) {
				layoutTitle.removeView(child);
			}
		}
	}
	
	public void setHome(String home) {
		textHome.setText(home);
	}
	
	/**
	 * Both lists are cleared first, so each call replaces the previous menu, and items keep their
	 * menu order within each list. Example: items A, B (showAtMore) and C give inline [A, C] and
	 * overflow [B]. The row is hidden only when the menu has no items at all.
	 */
	public void setMenu(APMenu menu) {
		menuItemList.clear();
		moreMenuItemList.clear();
		List<APMenuItem> list = menu.getMenuItems();
		for(int i = 0; i < list.size(); i++) {
			APMenuItem item = list.get(i);
			if(!item.showAtMore) {
				menuItemList.add(item);
			} else {
				moreMenuItemList.add(item);
			}
		}
		if(menuItemList.size() > 0 || moreMenuItemList.size() > 0) {
			layoutActions.setVisibility(View.VISIBLE);
			layoutActions.setAdapter(new ActionMenuAdapter(getContext(), menuItemList, moreMenuItemList.size() > 0));
		} else {
			layoutActions.setVisibility(View.GONE);
		}
	}
	
	public void setOnActionBarListener(OnActionBarListener listener) {
		this.listener = listener;
	}
	
	public void setTitle(String title) {
		textTitle.setText(title);
	}
	
	/**
	 * onAction receives the tapped item's id and view from either the inline row or the popup;
	 * onActionUp receives the up area's click.
	 */
	public interface OnActionBarListener {
		public void onAction(APActionBar actionBar, int actionId, View v);
		public void onActionUp(APActionBar actionBar);
	}
}
