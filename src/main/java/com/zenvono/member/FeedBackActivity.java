/*
 * Collects feedback text and an email address, checks both, and posts them to the server along
 * with the app version string. A click on the submit view runs checkEt, and only when that passes
 * does submit send the request. The JSON reply is parsed into SubmitEntity. A status of true
 * clears both fields and shows a success toast with the server message, while false shows a
 * failure toast; a failed request shows nothing.
 */
package com.zenvono.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.BaseActivity;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * <p>
 * 描述:用户反馈
 * </p>
 * 
 */
public class FeedBackActivity extends BaseActivity implements
		View.OnClickListener {

	public EditText fankui_yijian;
	public TextView fankui_tijiao;
	public EditText fankui_youxiang;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		fankui_yijian = (EditText) findViewById(R.id.fankui_yijian);
		fankui_youxiang = (EditText) findViewById(R.id.fankui_youxiang);
		fankui_tijiao = (TextView) findViewById(R.id.fankui_tijiao);
		fankui_tijiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (checkEt()) {
			submit();
		} else {
			Toast.makeText(this, "提交失败，请检查您的意见和邮箱", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Passes only when the email field is non-empty and contains "@", and the feedback field is
	 * non-empty. For example, "a@b" with the text "hi" passes, while "ab" fails whatever the
	 * feedback says.
	 */
	private boolean checkEt() {
		if (fankui_youxiang.getText() != null) {
			String youxiang = fankui_youxiang.getText().toString();
			if (!TextUtils.isEmpty(youxiang) && youxiang.contains("@")) {
				if (fankui_yijian.getText() != null) {
					String yijian = fankui_yijian.getText().toString();
					if (!TextUtils.isEmpty(yijian)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void submit() {
		new NormalThread().excute4Post(this,
				"http://api.gameportal.example/index.php", new NetBase() {

					@Override
					public void succeedOnResult(String json, Object object) {
						LogUtil.d("feedback", "s " + json);
						// A reply that did not parse to SubmitEntity produces no toast.
						if (object instanceof SubmitEntity) {
							SubmitEntity report = (SubmitEntity) object;
							if (report.status) {
								fankui_youxiang.setText("");
								fankui_yijian.setText("");
								Toast.makeText(FeedBackActivity.this,
										"提交成功 :" + report.msg, Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(FeedBackActivity.this,
										"提交失败 :" + report.msg, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}

					@Override
					public void failedOnError(String message, int code,
							String detial) {

					}

					@Override
					public void beginOnNetWork(String url) {

					}
				}, new HandleJson() {

					@Override
					public Object HandlerJsonToEntity(String json)
							throws JsonSyntaxException {
						return new Gson().fromJson(json,
								SubmitEntity.class);
					}
				}, DataInterface.getFeedback(fankui_yijian.getText().toString(),
						fankui_youxiang.getText().toString(),
						getString(R.string.app_version)));

	}

	/**
	 * Target of the Gson parse. The field names must match the keys msg and status in the reply
	 * JSON.
	 */
	private class SubmitEntity {

		public String msg;
		public boolean status;
	}
}
