package com.zenvono.helper.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

import com.zenvono.helper.user.UserCore;
import com.zenvono.member.LoginActivity;

/**
 * The main tabs. The member tab is behind login: choosing it without a stored user opens the
 * login screen for result LoginActivity.CODE_USER_STATUS, which the activity answers.
 */
public class MyFragmentTabHost extends FragmentTabHost {
	public static final int TAB_MEMBER = 3;

	public MyFragmentTabHost(Context context) {
		super(context);
	}

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentTab(int index) {
		super.setCurrentTab(index);
		Context context = getContext();
		if (index == TAB_MEMBER && context instanceof Activity && !UserCore.getInstance().hasUserInfo(context)) {
			((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class),
					LoginActivity.CODE_USER_STATUS);
		}
	}
}
