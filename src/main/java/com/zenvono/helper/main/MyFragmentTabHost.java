/*
 * Tab switching keeps one fragment per tab tag. addTab records each tag's class and arguments, and
 * onTabChanged, which runs when the current tab changes, hides every other tab's fragment and then
 * either shows the chosen one or makes it on the first visit. setup must run before any tab
 * change, because the manager and container id it stores are used there. The listener set through
 * setOnTabChangedListener is told only after the transaction is committed.
 */
package com.zenvono.helper.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;

import com.zenvono.helper.user.UserCore;
import com.zenvono.member.LoginActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The main tabs. A tab's fragment is made once and then hidden and shown, so it keeps its pages
 * and hears onHiddenChanged. The member tab is behind login: choosing it without a stored user
 * opens the login screen for result LoginActivity.CODE_USER_STATUS, which the activity answers.
 */
public class MyFragmentTabHost extends FragmentTabHost {
	/**
	 * Index of the member tab, so the member tab has to be the fourth one added.
	 */
	public static final int TAB_MEMBER = 3;

	private final Map<String, Class<?>> tabClasses = new LinkedHashMap<String, Class<?>>();
	private final Map<String, Bundle> tabArgs = new LinkedHashMap<String, Bundle>();
	private FragmentManager fragmentManager;
	private int containerId;
	private OnTabChangeListener onTabChangeListener;

	public MyFragmentTabHost(Context context) {
		super(context);
	}

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup(context, manager, containerId);
		this.fragmentManager = manager;
		this.containerId = containerId;
	}

	@Override
	public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
		// Kept by tag so that onTabChanged can build the fragment later; adding the same tag again
		// replaces the earlier class and arguments.
		tabClasses.put(tabSpec.getTag(), clss);
		tabArgs.put(tabSpec.getTag(), args);
		super.addTab(tabSpec, clss, args);
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		// Kept here instead of being passed on, so this class's onTabChanged is the one that calls
		// it.
		onTabChangeListener = l;
	}

	@Override
	public void onTabChanged(String tabId) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		for (String tag : tabClasses.keySet()) {
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			if (fragment != null && !tag.equals(tabId)) {
				ft.hide(fragment);
			}
		}
		Fragment fragment = fragmentManager.findFragmentByTag(tabId);
		if (fragment == null) {
			// tabId must be a tag given to addTab. The new fragment is added under that tag so the
			// next visit finds it and shows it.
			ft.add(containerId, Fragment.instantiate(getContext(), tabClasses.get(tabId).getName(), tabArgs.get(tabId)), tabId);
		} else {
			ft.show(fragment);
		}
		ft.commit();
		if (onTabChangeListener != null) {
			onTabChangeListener.onTabChanged(tabId);
		}
	}

	@Override
	public void setCurrentTab(int index) {
		super.setCurrentTab(index);
		Context context = getContext();
		// The tab switch happens first, so the member tab is already current beneath the login
		// screen. A Context that is not an Activity opens nothing.
		if (index == TAB_MEMBER && context instanceof Activity && !UserCore.getInstance().hasUserInfo(context)) {
			((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class),
					LoginActivity.CODE_USER_STATUS);
		}
	}
}
