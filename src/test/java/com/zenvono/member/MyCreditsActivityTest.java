/*
 * Tests the coins entry of the member tab. After one share reward, the stored user's amount
 * becomes 10 once the tab refreshes it. The coin entry starts MyCreditsActivity for a result. That
 * screen shows the amount, opens the records and, on gain, finishes with CODE_GAIN, which makes
 * MainTabActivity switch to the GAIN tab.
 */
package com.zenvono.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.helper.HttpUtil;
import com.zenvono.helper.main.MainTabActivity;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.UserCore;

public class MyCreditsActivityTest extends AppTestBase {

	@Test
	public void coinsShowTheAmountOpenTheRecordsAndGainGoesToTheGainTab() throws Exception {
		LoginUserMsg user = registeredUser("max", "pw8");
		// One share reward is worth 10 coins on the server.
		HttpUtil.postRequest("http://api.gamehub.example/index.php", UserCore.getShareCoin(user.userinfo.userid, "1"));
		MainTabActivity main = MemberFragmentTest.memberTab(new Intent(app, MainTabActivity.class)).get();
		// The stored amount is only updated by the refresh, so it is polled rather than read once.
		waitUntil("the start's refresh of the stored user", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "10".equals(UserCore.getInstance().getUserInfo(app).userinfo.amount);
			}
		});

		main.findViewById(R.id.info_coin).performClick();
		ShadowActivity.IntentForResult coins = shadowOf(main).getNextStartedActivityForResult();
		// The captured intent is launched by hand, because the shadow only records it.
		MyCreditsActivity credits = launch(MyCreditsActivity.class, coins.intent);
		String amount = ((TextView) credits.findViewById(R.id.tv_credits_count)).getText().toString();
		// Only the ending is checked; the text may carry words before the number.
		assertTrue(amount, amount.endsWith("10"));

		credits.findViewById(R.id.tv_credits_recorder).performClick();
		assertEquals(CostRecorderActivity.class.getName(),
				shadowOf(credits).getNextStartedActivity().getComponent().getClassName());

		credits.findViewById(R.id.tv_credits_gain).performClick();
		assertTrue(credits.isFinishing());
		assertEquals(MyCreditsActivity.CODE_GAIN, shadowOf(credits).getResultCode());
		// The result is delivered to the main screen as the system would, and the looper is idled
		// before the tab is read.
		shadowOf(main).receiveResult(coins.intent, MyCreditsActivity.CODE_GAIN, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainTabActivity.GAIN, MemberFragmentTest.currentTab(main));
	}
}
