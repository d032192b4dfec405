/*
 * Displays the stored user's username, email, mobile number and avatar. The user is read from
 * UserCore once in onCreate; initView then looks up the views and updataView fills them. Nothing
 * is read again on resume, so changes made while this screen is open appear only when it is
 * recreated.
 */
package com.zenvono.member;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.BaseActivity;
import com.zenvono.framework.utils.ImageLoader4nostra13;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.UserCore;
import com.game.alarm.R;
import com.umeng.analytics.custom.UmengRecorder;

public class ProfileActivity extends BaseActivity {
	LoginUserMsg loginUserMsg;
	private TextView tv_name;
	private TextView tv_qq;
	private TextView tv_sina;
	private TextView tv_email;
	private TextView tv_phone_number;
	private ImageView iv_icon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		// Must be loaded before updataView, which returns without touching any view when it is
		// null.
		loginUserMsg = UserCore.getInstance().getUserInfo(this);
		initView();
		updataView();
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_sina = (TextView) findViewById(R.id.tv_sina);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
	}

	private void updataView() {
		if (loginUserMsg == null)
			return;
		tv_name.setText(loginUserMsg.userinfo.username);
		tv_email.setText(loginUserMsg.userinfo.email);
		tv_phone_number.setText(loginUserMsg.userinfo.mobile);
		ImageLoader4nostra13.getInstance().displayImage(loginUserMsg.userinfo.avater, iv_icon);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records an analytics page event on every resume.
		UmengRecorder.onEvent(this, "my_info");
	}
}
