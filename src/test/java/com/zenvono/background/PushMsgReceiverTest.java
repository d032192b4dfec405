/*
 * Covers push handling. An opened-notification broadcast carries a JSON extra whose type and id
 * choose a details screen: game, "NEWS" for news, or gift with an int id. An unknown type or blank
 * type and id fall back to MainTabActivity, and an empty or {} extra starts nothing. Every message
 * id is still reported as opened, in order. The last test checks that MainTabActivity sets the
 * push alias and retries 60 s after a timeout.
 */
package com.zenvono.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

import com.zenvono.AppTestBase;
import com.zenvono.game.details.GameDetailsActivity;
import com.zenvono.game.info.details.NewsDetailsActivity;
import com.zenvono.helper.gift.detail.GiftDetailActivity;
import com.zenvono.helper.main.MainTabActivity;

public class PushMsgReceiverTest extends AppTestBase {

	/** Sends an opened notification as the push service does, and gives the screen it started. */
	private Intent open(String msgId, String extra) {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_MSG_ID, msgId).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// Idles the main looper so the receiver's work, and any activity start it causes, runs
		// before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return nextStartedActivity();
	}

	/**
	 * Resolves the intent through the package manager, so the result names the target activity
	 * whether the intent was explicit or implicit.
	 */
	private String screen(Intent intent) {
		return app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
	}

	@Test
	public void openedNotificationsOpenTheirDetailsScreens() {
		// Clears earlier reports so the list checked at the end holds only this test's ids.
		JPushInterface.clearReported();
		Intent game = open("m1", "{\"type\":\"game\",\"id\":\"101\"}");
		assertEquals(GameDetailsActivity.class.getName(), screen(game));
		assertEquals("101", game.getStringExtra(GameDetailsActivity.GAMEID));
		Intent news = open("m2", "{\"type\":\"NEWS\",\"id\":\"301\"}");
		assertEquals(NewsDetailsActivity.class.getName(), screen(news));
		assertEquals("301", news.getStringExtra(NewsDetailsActivity.NEWSID));
		Intent gift = open("m3", "{\"type\":\"gift\",\"id\":\"201\"}");
		assertEquals(GiftDetailActivity.class.getName(), screen(gift));
		assertEquals(201, gift.getIntExtra("id", 0));
		assertEquals(Arrays.asList("m1", "m2", "m3"), JPushInterface.getReportedOpened());
	}

	@Test
	public void unknownOrEmptyExtrasOpenTheUpdateScreenOrNothing() {
		JPushInterface.clearReported();
		assertEquals(MainTabActivity.class.getName(), screen(open("m1", "{\"type\":\"video\",\"id\":\"7\"}")));
		assertEquals(MainTabActivity.class.getName(), screen(open("m2", "{\"type\":\"\",\"id\":\"\"}")));
		// An empty extra and an empty JSON object both start no activity, yet both are still
		// reported.
		assertNull(open("m3", ""));
		assertNull(open("m4", "{}"));
		assertEquals(Arrays.asList("m1", "m2", "m3", "m4"), JPushInterface.getReportedOpened());
	}

	@Test
	public void mainTabsSetThePushAliasAndRetryAfterATimeout() throws Exception {
		launch(MainTabActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Set tag and alias success", latestToast());

		// the push service is asked while offline and answers with its timeout once the phone is back online
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored after the offline attempt.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<MainTabActivity> second = Robolectric.buildActivity(MainTabActivity.class, new Intent());
		second.create();
		// Reads the activity's private handler by reflection to see whether a 1001 message is
		// still queued.
		Handler handler = (Handler) getField(second.get(), "mHandler");
		// Steps the main looper one task at a time until no 1001 message remains, with the phone
		// still offline.
		while (handler.hasMessages(1001)) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		shadowOf(cm).setActiveNetworkInfo(online);
		shadowOf(Looper.getMainLooper()).idle();
		// The timeout answer schedules a retry; idling 60 s of looper time fires it, giving the
		// success toast and leaving no 1001 message queued.
		assertEquals("Failed to set alias and tags due to timeout. Try again after 60s.", latestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("Set tag and alias success", latestToast());
		assertFalse(handler.hasMessages(1001));
	}
}
