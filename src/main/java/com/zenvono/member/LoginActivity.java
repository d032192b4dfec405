/*
 * Runs a username and password login against a remote endpoint and reports the outcome to its
 * caller through activity result codes. The result starts as CODE_FAIL, so closing the screen
 * without logging in reports failure; only loginSuccess switches it to CODE_SUCCESS and finishes.
 * Both the login button and a successful return from registration lead to login(). login() posts
 * the credentials held in the name and pwd fields and parses the JSON reply into either a UserBack
 * or a decrypted LoginUserMsg. It then branches on that type to show a failure or to save the
 * password and succeed.
 */
package com.zenvono.member;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvono.ZenvoNoApplication;
import com.zenvono.BaseActivity;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.helper.net.HandleJson;
import com.zenvono.helper.net.NetBase;
import com.zenvono.helper.net.NormalThread;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.RegisterActivity;
import com.zenvono.helper.user.Rsa;
import com.zenvono.helper.user.UserBack;
import com.zenvono.helper.user.UserCore;
import com.game.alarm.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.custom.UmengRecorder;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * MemberFragment and SettingActivity use 99 as the request code when they launch login or
	 * settings, and branch on 100 and 101 as the result codes.
	 */
	public static final int CODE_SUCCESS = 100;
	public static final int CODE_FAIL = 101;
	public static final int CODE_USER_STATUS = 99;
	private EditText et_name;
	private EditText et_passWord;
	LoginUserMsg userMsg;
	/**
	 * Credentials sent by login(); they must be set before it is called, because the request
	 * parameters are built from them at call time.
	 */
	String name;
	String pwd;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.d("rig", "LoginActivity   oncreat");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		bindListener();
		setResult(CODE_FAIL);
	}

	private void bindListener() {
		et_name = (EditText) findViewById(R.id.et_user_name);
		et_passWord = (EditText) findViewById(R.id.et_user_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_forgot_psw).setOnClickListener(this);
		findViewById(R.id.tv_regist).setOnClickListener(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("rig", "LoginActivity onActivityResult" + requestCode + "  " + resultCode);
		switch (requestCode) {
		// On return from RegisterActivity with success, the stored username and saved password are
		// read from UserCore and a login starts with them; if no user info is stored, name and pwd
		// keep their earlier values, which are null on a first launch.
		case CODE_USER_STATUS:
			switch (resultCode) {
			case CODE_SUCCESS:
				userMsg = UserCore.getInstance().getUserInfo(this);
				if (userMsg != null) {
					name = userMsg.userinfo.username;
					pwd = UserCore.getInstance().getPwd(this);
				}
				login();
				break;
			case CODE_FAIL:
				// Sets the failure result again so the caller of this activity also sees
				// CODE_FAIL.
				setResult(CODE_FAIL);
			default:
				break;
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_regist:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivityForResult(intent, CODE_USER_STATUS);
			break;
		case R.id.btn_login:
			if (checkEt()) {
				// Text is taken as typed, without trimming, so surrounding spaces are sent as part
				// of the credentials.
				name = et_name.getText().toString();
				pwd = et_passWord.getText().toString();
				login();
			}
			break;

		default:
			break;
		}
	}

	private void loginFail() {
		Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
	}

	private void loginFail(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	private void loginSuccess() {
		Toast.makeText(this, "登录成功", Toast.LENGTH_LONG).show();
		setResult(CODE_SUCCESS);
		finish();
	}

	private void login() {

		// The request parameters come from UserCore.getLoginParams(name, pwd), evaluated once
		// here; the parser below builds the entity and succeedOnResult then dispatches on its
		// runtime type.
		new NormalThread().excute4Post(this, "http://api.gamehelper.example/index.php", new NetBase() {

			@Override
			public void succeedOnResult(String backUrl, Object backInfo) {
				// A UserBack here means no user entity came back: either the server reported
				// failure (its message is shown if non-empty) or it reported success with an empty
				// record set, which is still treated as a failed login.
				if (backInfo instanceof UserBack) {
					UserBack back = (UserBack) backInfo;
					if (!back.status) {
						if (TextUtils.isEmpty(back.msg))
							loginFail();
						else
							loginFail(back.msg);
					} else {
						loginFail();
					}
				} else if (backInfo instanceof LoginUserMsg) {
					// Only a decrypted LoginUserMsg counts as success; the password is saved first
					// so onActivityResult can reuse it later. A null entity matches neither branch
					// and shows nothing.
					UserCore.getInstance().savePwd(LoginActivity.this, pwd);
					loginSuccess();
				}
				if (pd != null)
					pd.cancel();

			}

			@Override
			public void failedOnError(String backUrl, int code,
					String messageInfo) {
				// Every transport or network error shows the generic failure toast.
				loginFail();
				if (pd != null)
					pd.cancel();
			}

			@Override
			public void beginOnNetWork(String backUrl) {
				showDialog();
			}

		}, new HandleJson() {

			@Override
			public Object HandlerJsonToEntity(String backJson)
					throws JsonSyntaxException {

				// The reply is parsed as UserBack first; a null object or a false status is passed
				// through unchanged so succeedOnResult shows the failure.
				Gson gson = new Gson();
				UserBack back = gson.fromJson(backJson, UserBack.class);

				if (back == null||!back.status) {
					return back;
				}
				// Each recordset entry is decrypted separately and the plain texts are joined in
				// order: entries A and B give decrypt(A) followed by decrypt(B), and together they
				// must form one JSON LoginUserMsg.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < back.recordset.size(); i++) {
					sb.append(Rsa.decryptByPublic(back.recordset.get(i)));
					LogUtil.d("login", "decryptByPublic   " + sb.toString());
				}
				if (sb.length() != 0) {
					// The parsed user is set on the application object even when null; only a
					// non-null one makes UserCore persist the still-encrypted record set.
					LoginUserMsg msg = gson.fromJson(sb.toString(), LoginUserMsg.class);
					ZenvoNoApplication.getApplication().setLoginUserMsg(msg);
					if(msg!=null)
					UserCore.getInstance().storeUserInfo2Rsa(LoginActivity.this, back.recordset);
					LogUtil.d("login", "decryptByPublic   result  "
							+ UserCore.getInstance().getUserInfo(LoginActivity.this).toString());
					return msg;
				}

				// Reached when status was true but decryption produced no text; returning the
				// UserBack makes succeedOnResult treat it as a failure.
				return back;
			}
		}, UserCore.getLoginParams(name, pwd));
	}

	private boolean checkEt() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records an analytics page event on every resume.
		UmengRecorder.onEvent(this, "page_login");
	}

	public void showDialog() {
		Toast.makeText(this, "登陆中......", Toast.LENGTH_SHORT).show();

	}

}
