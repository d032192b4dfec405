/*
 * Robolectric tests of GiftDetailActivity against the API server: open launches it with a gift id
 * and a game id, marks it as the top activity and waits for the gift's name. A logged-in user's
 * claim shows the code dialog straight away; a coin gift first asks for login with request code 99
 * and claims once the login result arrives; without login a free gift goes through CheckActivity,
 * request code 200, and claims when it passes. Refused claims end with a failure toast and no
 * dialog, and offline the screen offers a retry. ApiServer.remain and coins check what each claim
 * changed on the server.
 */
package com.zenvono.helper.gift.detail;

import static com.zenvono.helper.gift.GiftScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

import cn.sharesdk.ShareDialogActivity;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.game.details.GameDetailsActivity;
import com.zenvono.helper.HttpUtil;
import com.zenvono.helper.check.CheckActivity;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.UserCore;
import com.zenvono.member.LoginActivity;

public class GiftDetailActivityTest extends AppTestBase {
	/**
	 * Tests post to this URL directly to set up server state the screen then meets.
	 */
	static final String API = "http://api.giftcenter.example/index.php";

	@Test
	public void detailShowsTheGiftAndALoggedInUserClaimsItsCode() throws Exception {
		registeredUser("gifter", "secret1");
		GiftDetailActivity a = open(201, "101");
		assertEquals("【三国战魂】 新手礼包", text(a, R.id.tv_gift_name));
		assertTrue(text(a, R.id.tv_gift_time).startsWith("截止时间 : 2030-"));
		assertEquals("60% 剩余", text(a, R.id.tv_gift_remain));
		assertEquals("元宝x100、招募令x5、体力丹x10", text(a, R.id.tv_gift_content));
		assertEquals("游戏内点击福利-礼包兑换，输入激活码", text(a, R.id.tv_gift_exchange));
		assertTrue(shadowOf((WebView) a.findViewById(R.id.tv_gift_intr)).getLastLoadDataWithBaseURL().data.contains("每人限领一个"));
		// With the game not on the phone, the status button offers the download.
		assertEquals("下载", text(a, R.id.btn_status));

		a.findViewById(R.id.btn_get).performClick();
		// The claim runs in the background, so the dialog is polled for.
		String code = waitForCode();
		assertTrue(code, code.startsWith("G201-"));
		// One successful claim leaves 11 codes of gift 201 on the server.
		assertEquals(11, ApiServer.remain(201));
		// The dialog's button copies the code shown.
		tapInDialog(R.id.btn_install);
		assertEquals(code, clipboard(app));

		// The game tile opens that game's details using the game id from the launch extras.
		a.findViewById(R.id.iv_block).performClick();
		Intent game = nextStartedActivity();
		assertEquals(GameDetailsActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("101", game.getStringExtra("gameId"));
		a.findViewById(R.id.iv_share).performClick();
		Intent share = nextStartedActivity();
		assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("三国战魂", share.getStringExtra("key_gamename"));
		assertEquals("新手礼包", share.getStringExtra("key_giftname"));
	}

	@Test
	public void coinGiftAsksForLoginFirstThenClaimsWithTheCoins() throws Exception {
		GiftDetailActivity a = open(211, "122");
		a.findViewById(R.id.btn_get).performClick();
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The claim waits behind a login started for a result with request code 99.
		assertEquals(99, login.requestCode);

		LoginUserMsg user = registeredUser("captain", "secret1");
		// Gives the new user 10 coins before the login result arrives, so the claim it triggers
		// can pay.
		HttpUtil.postRequest(API, UserCore.getShareCoin(user.userinfo.userid, "1"));
		assertEquals(10, ApiServer.coins("captain"));
		// A successful login result resumes the claim without another click.
		shadowOf(a).receiveResult(login.intent, LoginActivity.CODE_SUCCESS, null);
		String code = waitForCode();
		assertTrue(code, code.startsWith("G211-"));
		// The claim spends all 10 coins.
		assertEquals(0, ApiServer.coins("captain"));
	}

	@Test
	public void freeGiftWithoutLoginGoesThroughThePictureCheck() throws Exception {
		// No user is registered, so the claim takes the picture-check path.
		GiftDetailActivity a = open(201, "101");
		String code = claimThroughCheck(a);
		assertTrue(code, code.startsWith("G201-"));
		assertEquals(11, ApiServer.remain(201));
	}

	@Test
	public void refusedClaimsSayTheyFailed() throws Exception {
		// no codes left
		assertNull(claimThroughCheck(open(203, "102")));
		// this phone has its code of gift 201 already
		HttpUtil.postRequest(API, DataInterface.getGiftNum(app, "201"));
		assertNull(claimThroughCheck(open(201, "101")));
		assertEquals(11, ApiServer.remain(201));
		// a user without the 30 coins
		registeredUser("poor", "secret1");
		GiftDetailActivity a = open(202, "101");
		// Cleared so an older toast cannot end the wait below.
		ShadowToast.reset();
		a.findViewById(R.id.btn_get).performClick();
		waitUntil("the failure", () -> "获取礼包失败".equals(latestToast()));
		assertNull(shownCode());
		// The refused claim leaves gift 202's count unchanged at 6.
		assertEquals(6, ApiServer.remain(202));
	}

	@Test
	public void withoutNetworkItOffersRetry() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline before launch, so loading the details fails and the retry view shows instead of
		// the claim button.
		shadowOf(cm).setActiveNetworkInfo(null);
		final GiftDetailActivity a = launch(GiftDetailActivity.class,
				new Intent(app, GiftDetailActivity.class).putExtra("id", 201).putExtra("gameid", "101"));
		waitUntil("the no-network view", () -> visibleTexts(a.getWindow().getDecorView()).contains("网络不可用，点击重试"));
		assertFalse(a.findViewById(R.id.btn_get).isShown());

		// A connected mobile network, so the retry tap can load the details.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		a.findViewById(R.id.no_net).performClick();
		waitUntil("the gift's details", () -> text(a, R.id.tv_gift_name).length() > 0);
		assertTrue(a.findViewById(R.id.btn_get).isShown());
	}

	private GiftDetailActivity open(int id, String gameid) throws Exception {
		final GiftDetailActivity a = launch(GiftDetailActivity.class,
				new Intent(app, GiftDetailActivity.class).putExtra("id", id).putExtra("gameid", gameid));
		// Set before waiting, so any check of the running tasks made while the screen loads finds
		// this activity on top.
		onTop(a);
		waitUntil("the gift's details", () -> text(a, R.id.tv_gift_name).length() > 0);
		return a;
	}

	/** Claims without login: the picture check passes, then the code shows; null when the claim failed. */
	private String claimThroughCheck(GiftDetailActivity a) throws Exception {
		// Cleared so latestToast only sees toasts from this claim.
		ShadowToast.reset();
		a.findViewById(R.id.btn_get).performClick();
		ShadowActivity.IntentForResult check = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CheckActivity.class.getName(), check.intent.getComponent().getClassName());
		// The check is started for a result with request code 200; passing it is simulated by
		// handing back SUCRESS.
		assertEquals(200, check.requestCode);
		shadowOf(a).receiveResult(check.intent, CheckActivity.SUCRESS, null);
		// Waits for either outcome, so a refused claim ends the wait too and null is returned.
		waitUntil("the claim", () -> shownCode() != null || "获取礼包失败".equals(latestToast()));
		return shownCode();
	}

	static String waitForCode() throws Exception {
		waitUntil("the code", () -> shownCode() != null);
		// Read again after the wait, since the wait itself returns nothing.
		return shownCode();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
