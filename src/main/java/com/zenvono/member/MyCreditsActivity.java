/*
 * Shows the stored user's currency balance and returns a result that tells MemberFragment whether
 * to switch to its gain tab. The balance is read again from UserCore on every resume, so it stays
 * current after returning from the record screen.
 */
package com.zenvono.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvono.BaseActivity;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.UserCore;
import com.game.alarm.R;
import com.umeng.analytics.custom.UmengRecorder;

public class MyCreditsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * MemberFragment launches this screen with CODE_TO_GAIN as the request code; CODE_GAIN and
	 * CODE_NO_GAIN are the two results it can get back.
	 */
	public static final int CODE_TO_GAIN = 301;
	public static final int CODE_GAIN = 302;
	public static final int CODE_NO_GAIN = 303;
	private TextView tv_credits_count;
	private LoginUserMsg loginUserMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits);
		tv_credits_count = (TextView) findViewById(R.id.tv_credits_count);
		findViewById(R.id.tv_credits_gain).setOnClickListener(this);
		findViewById(R.id.tv_credits_recorder).setOnClickListener(this);
		// Default result, kept unless the gain entry is tapped.
		setResult(CODE_NO_GAIN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengRecorder.onEvent(this, "my_score");
		updataView();
	}

	public void updataView() {
		loginUserMsg = UserCore.getInstance().getUserInfo(this);
		// With no stored user, the count view keeps its layout text.
		if (loginUserMsg != null)
			tv_credits_count.setText("您现有安锋币" + loginUserMsg.userinfo.amount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_credits_gain:
			setResult(CODE_GAIN);
			finish();
			break;
		case R.id.tv_credits_recorder:
			startActivity(new Intent(this, CostRecorderActivity.class));
			break;
		default:
			break;
		}
	}
}
