/*
 * Hosts a single GiftChildFragment for the user-relation gift position inside the content
 * container, and records a Umeng event each time the screen comes to the front.
 */
package com.zenvono.member;

import android.os.Bundle;

import com.zenvono.BaseFragmentActivity;
import com.zenvono.app.ChildFragment;
import com.zenvono.helper.gift.GiftChildFragment;
import com.game.alarm.R;
import com.umeng.analytics.custom.UmengRecorder;

/**
 * The logged-in user's gifts.
 */
public class MyGiftActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content, GiftChildFragment.newInstance(ChildFragment.POS_USER_RELATION_GIFT)).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs every time the screen returns to the front, so the event counts visits
		// rather than creations.
		UmengRecorder.onEvent(this, UmengRecorder.MY_GIFT);
	}
}
