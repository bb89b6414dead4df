package com.lanlemex.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one fragment per tag in a container view. A tab's fragment is created on first show and
 * added under its tag; switching hides the others, so each keeps its state.
 */
public class FragmentTabs extends FrameLayout {
	private Context context;
	private FragmentManager manager;
	private int containerId;
	private final Map<String, TabInfo> tabs = new LinkedHashMap<String, TabInfo>();
	private TabInfo current;

	public FragmentTabs(Context context) {
		super(context);
	}

	public FragmentTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		this.context = context;
		this.manager = manager;
		this.containerId = containerId;
	}

	/**
	 * A fragment restored under tag (after a re-creation) is taken over rather than made again.
	 */
	public void addTab(String tag, Class<?> fragmentClass, Bundle args) {
		TabInfo info = new TabInfo(fragmentClass, args);
		info.fragment = manager.findFragmentByTag(tag);
		tabs.put(tag, info);
	}

	public void setCurrentTabByTag(String tag) {
		TabInfo info = tabs.get(tag);
		if (info == null || info == current) {
			return;
		}
		FragmentTransaction ft = manager.beginTransaction();
		for (TabInfo other : tabs.values()) {
			if (other != info && other.fragment != null) {
				ft.hide(other.fragment);
			}
		}
		if (info.fragment == null) {
			info.fragment = Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
			ft.add(containerId, info.fragment, tag);
		} else {
			ft.show(info.fragment);
		}
		ft.commit();
		current = info;
	}

	private static class TabInfo {
		final Class<?> fragmentClass;
		final Bundle args;
		Fragment fragment;

		TabInfo(Class<?> fragmentClass, Bundle args) {
			this.fragmentClass = fragmentClass;
			this.args = args;
		}
	}
}
