/*
 * Registration screen that posts the entered name and password and ends with a result code for the
 * caller. regist checks both fields, then hands UserCore.GetRegisterParams to NormalThread with
 * two anonymous callbacks: the HandleJson turns the reply into a UserMsg or leaves it as a
 * UserBack, and the NetBase acts on whichever type arrives. A UserMsg saves the password and
 * finishes with CODE_SUCCESS; a failed UserBack or request failure shows a toast and sets
 * CODE_FAIL.
 */
package com.zenvono.helper.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvono.BaseActivity;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.zenvono.member.LoginActivity;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_name; // 用户名输入框
	private EditText et_passWord; // 密码输入框
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/**
		 * savedInstanceState的数据，是你在onSaveInstanceState()函数里面得到的
		 */
		LogUtil.d("rig", "RegisterActivity   oncreat");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		et_name = (EditText) findViewById(R.id.et_user_name);
		et_passWord = (EditText) findViewById(R.id.et_user_password);
		findViewById(R.id.btn_regist).setOnClickListener(this);
		findViewById(R.id.tv_have_account).setOnClickListener(this);
	}

	@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_regist:
				regist();
				break;
			case R.id.tv_have_account:
				finish();
				break;
			default:
				break;	
			}
			
		}

		/**
		 * Sets CODE_FAIL but keeps the screen open so the user can edit and retry, whereas
		 * finishWithFail also closes it.
		 */
		private void registFail(){
			if (null!=pd) {
				pd.cancel();
			}
			Toast.makeText(this, "注册失败", Toast.LENGTH_LONG).show();
			setResult(LoginActivity.CODE_FAIL);
		}
		private void finishWithSuccess() {
			if (null != pd) {
				pd.cancel();
			}
			Toast.makeText(this, "注册成功", Toast.LENGTH_LONG).show();
			setResult(LoginActivity.CODE_SUCCESS);
			finish();
		}
		
		private void finishWithFail() {
			if (null != pd) {
				pd.cancel();
			}
			Toast.makeText(this, "注册失败", Toast.LENGTH_LONG).show();
			setResult(LoginActivity.CODE_FAIL);
			finish();
		}
		
		private void regist(){
			if (checkEt()) {
				new NormalThread().excute4Post(this, "http://api.gamehub.example/index.php", new NetBase(){

					@Override
					public void succeedOnResult(String url,Object result) {
						if (result instanceof UserBack) {
						UserBack back = (UserBack)result;
						// A UserBack arrives when status is false or its decrypted records joined
						// to an empty string; this check fails on false status or an empty
						// recordset.
						if (!back.status || back.recordset.isEmpty()) {
							registFail();
						}
						}else if (result instanceof UserMsg) {
							// The password is read from the field when the reply arrives, not when
							// the request was sent.
							UserCore.getInstance().savePwd(RegisterActivity.this, et_passWord.getText().toString());
							finishWithSuccess();
						}
					}

					@Override
					public void failedOnError(String url,int errorCode, String message) {
						registFail();
					}

					@Override
					public void beginOnNetWork(String url) {
						// Runs on the UI thread before the background request starts.
						showDialog();
					}
				}, new HandleJson(){

					@Override
					public Object HandlerJsonToEntity(String json)
							throws JsonSyntaxException {
						Gson gson = new Gson();
						// A JsonSyntaxException here is caught by NormalThread and becomes
						// failedOnError, which calls registFail.
						UserBack back = gson.fromJson(json, UserBack.class);
						if (null != back && back.status) {
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < back.recordset.size(); i++) {
								// Each recordset entry is decrypted separately and the pieces are
								// concatenated in order before parsing as one JSON document.
								sb.append(Rsa.decryptByPublic(back.recordset.get(i)));
								LogUtil.d("regist", "decryptByPublic   "
										+ sb.toString());
							}
							if (sb.length() != 0) {
								UserMsg msg = gson.fromJson(sb.toString(),
										UserMsg.class);
								// Stores the recordset entries as received, not the decrypted
								// text; UserCore.getUserInfo decrypts them again when reading.
								if (null != msg) {
									// 保存登陆的数据
									UserCore.getInstance().storeUserInfo2Rsa(
											RegisterActivity.this, back.recordset);
								}
								return msg;
							}
						}
						// Reached for a null or false-status UserBack, or one whose joined records
						// were empty; a null back becomes a failure in NormalThread.
						return back;  
					}
					
				}, UserCore.GetRegisterParams(et_name.getText().toString(), et_passWord.getText().toString()));
			}
		}

	/**
	 * 判断输入框是否为空
	 * 
	 * @return
	 */
	private boolean checkEt() {
		// Shows a toast and returns false when either field is empty, so regist sends nothing.
		boolean checkResult = false;
		if (!TextUtils.isEmpty(et_name.getText())
				&& !TextUtils.isEmpty(et_passWord.getText())) {
			checkResult = true;
		} else {
			Toast.makeText(this, "用户名，密码不能为空", Toast.LENGTH_SHORT).show();
		}
		return checkResult;
	}

	/**
	 * 提示正在注册
	 */
	public void showDialog() {
		Toast.makeText(this, "注册中", Toast.LENGTH_SHORT).show();
	}

}
