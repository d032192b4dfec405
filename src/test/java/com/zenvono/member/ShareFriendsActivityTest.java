/*
 * Tests the share screen: labels loaded from the server, coin rewards per platform, the login
 * detour when nobody is signed in, cancelled or failed shares, and recovery after a network loss.
 * ShareSDK keeps every share in a static list and reports a preset outcome, so forgetShares resets
 * both after each test to keep the tests apart.
 */
package com.zenvono.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;
import cn.sharesdk.ShareDialogActivity;
import cn.sharesdk.framework.ShareSDK;

import com.game.alarm.R;
import com.zenvono.AppTestBase;

public class ShareFriendsActivityTest extends AppTestBase {
	/**
	 * These are the three row texts as List.toString prints them, in wx, sina, qzone order.
	 */
	private static final String LABELS = "[分享到微信朋友圈 +10金币, 分享到新浪微博 +10金币, 分享到QQ空间 +5金币]";

	private ShareFriendsActivity screen;

	@After
	public void forgetShares() {
		ShareSDK.setOutcome(ShareSDK.OUTCOME_COMPLETE);
		ShareSDK.clearShared();
	}

	/** Opens the screen and waits for the three share labels from the server. */
	private void open() throws Exception {
		// The list is also cleared here, not only in forgetShares, so a test sees only the shares
		// its own clicks made.
		ShareSDK.clearShared();
		screen = launch(ShareFriendsActivity.class, new Intent(app, ShareFriendsActivity.class));
		waitForLabels();
	}

	private void waitForLabels() throws Exception {
		waitUntil("the share labels", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<String> texts = new ArrayList<String>();
				for (int id : new int[] { R.id.tv_wx, R.id.tv_sina, R.id.tv_qzone }) {
					texts.addAll(visibleTexts(screen.findViewById(id)));
				}
				// Comparing one joined string checks all three labels and their order at once. A
				// row that is still empty makes the strings differ.
				return texts.toString().equals(LABELS);
			}
		});
	}

	@Test
	public void eachPlatformShareEarnsItsCoinsAndTheButtonOpensTheDialog() throws Exception {
		registeredUser("sharer", "secret1");
		open();
		screen.findViewById(R.id.tv_wx).performClick();
		screen.findViewById(R.id.tv_sina).performClick();
		screen.findViewById(R.id.tv_qzone).performClick();
		// The server credits the coins later, so they are polled. Ten for WechatMoments, 10 for
		// SinaWeibo and 5 for QZone give 25, matching the labels.
		waitUntil("10 + 10 + 5 coins", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ApiServer.coins("sharer") == 25;
			}
		});
		// Shares are kept in click order, so indexes 0, 1 and 2 match the wx, sina and qzone
		// clicks.
		List<ShareSDK.Shared> shared = ShareSDK.getShared();
		assertEquals("WechatMoments", shared.get(0).platform);
		assertEquals("SinaWeibo", shared.get(1).platform);
		assertEquals("QZone", shared.get(2).platform);
		assertTrue(shared.get(1).params.getText().contains("赶紧来下载"));

		screen.findViewById(R.id.btn_share).performClick();
		Intent dialog = nextStartedActivity();
		assertEquals(ShareDialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals(ShareDialogActivity.SHARE_COIN, dialog.getIntExtra("code", -1));
	}

	@Test
	public void withoutAUserAShareGoesThroughLoginToTheDialog() throws Exception {
		open();
		screen.findViewById(R.id.tv_sina).performClick();
		Intent login = nextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login is started for a result with request code 99, and no share is made while it is
		// pending.
		assertEquals(99, shadowOf(screen).getNextStartedActivityForResult().requestCode);
		assertTrue(ShareSDK.getShared().isEmpty());

		// A failed login starts nothing. The same result with CODE_SUCCESS, given after a user is
		// registered, opens the share dialog with the coin code instead of sharing directly.
		shadowOf(screen).receiveResult(login, LoginActivity.CODE_FAIL, null);
		assertNull(nextStartedActivity());
		registeredUser("later", "secret1");
		shadowOf(screen).receiveResult(login, LoginActivity.CODE_SUCCESS, null);
		Intent dialog = nextStartedActivity();
		assertEquals(ShareDialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals(ShareDialogActivity.SHARE_COIN, dialog.getIntExtra("code", -1));
	}

	@Test
	public void aCancelledOrFailedShareToastsAndEarnsNothing() throws Exception {
		registeredUser("unlucky", "secret1");
		open();
		// An outcome applies only to shares made after it is set, so each one is set before its
		// click. Neither path pays any coins.
		ShareSDK.setOutcome(ShareSDK.OUTCOME_CANCEL);
		screen.findViewById(R.id.tv_wx).performClick();
		waitForToast("分享取消");
		ShareSDK.setOutcome(ShareSDK.OUTCOME_ERROR);
		screen.findViewById(R.id.tv_qzone).performClick();
		waitForToast("分享失败");
		assertEquals(0, ApiServer.coins("unlucky"));
	}

	@Test
	public void withoutNetworkTheLabelsWaitForARetry() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Without an active network the first load fails and shows no_net. The original
		// NetworkInfo is kept so it can be put back before the retry click.
		shadowOf(cm).setActiveNetworkInfo(null);
		screen = launch(ShareFriendsActivity.class, new Intent(app, ShareFriendsActivity.class));
		final View noNet = screen.findViewById(R.id.no_net);
		waitUntil("the no-network view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return noNet.isShown();
			}
		});
		assertFalse(screen.findViewById(R.id.btn_share).isShown());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Clicking the no-network view reloads the screen. Once the labels arrive, the share
		// button is shown again.
		noNet.performClick();
		waitForLabels();
		assertTrue(screen.findViewById(R.id.btn_share).isShown());
	}
}
