/*
 * Tests registration reached from LoginActivity. The register link starts RegisterActivity, which
 * is filled in and submitted. Its result 100 makes the login screen log in and finish with
 * CODE_SUCCESS, and result 101 leaves it open with CODE_FAIL. registerFromLogin stores the login
 * screen and the captured intent in fields, so a test can deliver the register result back to that
 * same login screen.
 */
package com.zenvono.helper.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.member.LoginActivity;

import apistub.ApiServer;

public class RegisterActivityTest extends AppTestBase {

	private LoginActivity login;
	private Intent registerIntent;

	private RegisterActivity registerFromLogin(String name, String password) {
		login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
		login.findViewById(R.id.tv_regist).performClick();
		// The started intent is only recorded, so the register screen is launched from it by hand.
		registerIntent = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), registerIntent.getComponent().getClassName());
		RegisterActivity register = launch(RegisterActivity.class, registerIntent);
		((EditText) register.findViewById(R.id.et_user_name)).setText(name);
		((EditText) register.findViewById(R.id.et_user_password)).setText(password);
		register.findViewById(R.id.btn_regist).performClick();
		return register;
	}

	@Test
	public void registerFromLoginStoresTheUserAndLogsIn() throws Exception {
		RegisterActivity register = registerFromLogin("mei", "pw2");
		waitForToast("注册成功");
		assertTrue(register.isFinishing());
		// Result 100 is what the login screen treats as a successful registration.
		assertEquals(100, shadowOf(register).getResultCode());
		// The stored user id is the one the server assigned to "mei".
		assertEquals(ApiServer.userId("mei"), UserCore.getInstance().getUserInfo(app).userinfo.userid);
		assertEquals("pw2", UserCore.getInstance().getPwd(app));

		// Handing the result back as the system would makes the login screen log in with the new
		// account.
		shadowOf(login).receiveResult(registerIntent, 100, null);
		waitForToast("登录成功");
		assertTrue(login.isFinishing());
		assertEquals(LoginActivity.CODE_SUCCESS, shadowOf(login).getResultCode());
	}

	@Test
	public void aTakenNameOrEmptyFieldsFailAndLoginAnswers101() throws Exception {
		registeredUser("mei", "pw2");
		// Clearing the local user leaves the account only on the server, so "mei" counts as taken
		// there.
		UserCore.getInstance().cleanUserInfo(app);

		RegisterActivity register = registerFromLogin("mei", "other");
		waitForToast("注册失败");
		assertFalse(register.isFinishing());
		// The failed registration sets result 101 but keeps the register screen open.
		assertEquals(101, shadowOf(register).getResultCode());
		// A failed registration stores no user.
		assertFalse(UserCore.getInstance().hasUserInfo(app));
		shadowOf(login).receiveResult(registerIntent, 101, null);
		assertFalse(login.isFinishing());
		assertEquals(LoginActivity.CODE_FAIL, shadowOf(login).getResultCode());

		registerFromLogin("", "");
		// Empty fields are rejected at once, so the toast is read without waiting.
		assertEquals("用户名，密码不能为空", latestToast());
	}
}
