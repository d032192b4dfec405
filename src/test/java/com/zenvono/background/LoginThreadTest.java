/*
 * Checks that the saved login is refreshed from the server. A registered user starts with "0"
 * coins and earns 10 through a share-coin request sent straight to ApiServer. After
 * MainTabActivity runs, both the stored user and the application object show "10". If the stored
 * password no longer matches, running LoginThread on the test thread returns and leaves the stored
 * amount at "0".
 */
package com.zenvono.background;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import java.util.concurrent.Callable;

import com.zenvono.AppTestBase;
import com.zenvono.ZenvoNoApplication;
import com.zenvono.helper.HttpUtil;
import com.zenvono.helper.main.MainTabActivity;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.UserCore;

import apistub.ApiServer;

public class LoginThreadTest extends AppTestBase {

	@Test
	public void theStartRefreshesTheStoredUser() throws Exception {
		LoginUserMsg user = registeredUser("kai", "pw5");
		assertEquals("0", user.userinfo.amount);
		HttpUtil.postRequest("http://api.gamehub.example/index.php", UserCore.getShareCoin(user.userinfo.userid, "1"));
		assertEquals(10, ApiServer.coins("kai"));

		launch(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		waitUntil("the stored user to show 10 coins", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "10".equals(UserCore.getInstance().getUserInfo(app).userinfo.amount);
			}
		});
		assertEquals("10", ZenvoNoApplication.getApplication().getLoginUserMsg().userinfo.amount);
	}

	/**
	 * The timeout fails the test instead of hanging if a refused login does not end the thread's
	 * run.
	 */
	@Test(timeout = 30000)
	public void aRefusedLoginEndsTheThreadAndKeepsTheStoredUser() throws Exception {
		LoginUserMsg user = registeredUser("kai", "pw5");
		HttpUtil.postRequest("http://api.gamehub.example/index.php", UserCore.getShareCoin(user.userinfo.userid, "1"));
		UserCore.getInstance().savePwd(app, "changed");

		new LoginThread(app).run();
		assertEquals("0", UserCore.getInstance().getUserInfo(app).userinfo.amount);
	}
}
