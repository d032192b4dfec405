/*
 * Tests LoginActivity. Correct credentials store the user and password in UserCore and finish with
 * CODE_SUCCESS. A wrong password shows the server's message, keeps the screen open with CODE_FAIL
 * and stores nothing. Empty fields get their own toast. Each test registers the account and then
 * clears the local user, so the account exists only on the server.
 */
package com.zenvono.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.UserCore;

import apistub.ApiServer;

public class LoginActivityTest extends AppTestBase {

	private LoginActivity loginAs(String name, String password) throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
		((EditText) login.findViewById(R.id.et_user_name)).setText(name);
		((EditText) login.findViewById(R.id.et_user_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void loginStoresTheUserAndAnswers100() throws Exception {
		registeredUser("lin", "pw1");
		// Clears only the stored copy; the server account stays for the login below.
		UserCore.getInstance().cleanUserInfo(app);

		final LoginActivity login = loginAs("lin", "pw1");
		waitForToast("登录成功");
		assertTrue(login.isFinishing());
		// CODE_SUCCESS is the result the member tab and the register flow look for.
		assertEquals(LoginActivity.CODE_SUCCESS, shadowOf(login).getResultCode());
		LoginUserMsg user = UserCore.getInstance().getUserInfo(app);
		assertEquals(ApiServer.userId("lin"), user.userinfo.userid);
		assertEquals("pw1", UserCore.getInstance().getPwd(app));
	}

	@Test
	public void wrongOrEmptyInputShowsTheServersAnswerAndAnswers101() throws Exception {
		registeredUser("lin", "pw1");
		UserCore.getInstance().cleanUserInfo(app);

		LoginActivity login = loginAs("lin", "nope");
		// The toast text is the server's answer to the wrong password.
		waitForToast("密码错误");
		assertFalse(login.isFinishing());
		assertEquals(LoginActivity.CODE_FAIL, shadowOf(login).getResultCode());
		// A failed login leaves no stored user.
		assertNull(UserCore.getInstance().getUserInfo(app));

		loginAs("", "");
		// The empty-field message is awaited like the server's answers.
		waitForToast("用户名和密码不能为空");
	}
}
