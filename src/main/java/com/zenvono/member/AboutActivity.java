/*
 * Shows the about screen from the activity_about layout and sets up nothing else.
 */
package com.zenvono.member;

import android.os.Bundle;

import com.zenvono.BaseActivity;
import com.game.alarm.R;

public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
