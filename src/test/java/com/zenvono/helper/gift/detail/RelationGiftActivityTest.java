/*
 * Drives the related-gifts screen for game "101" and checks four things. It lists three gifts, and
 * its footer ends the paging. Tapping a row opens the gift detail. Starting offline shows a retry
 * view that reloads once the network is back, and recreating the screen leaves one list. The
 * GiftScreens helpers (list, rows, rowTexts, footer, clickRow) find views in the decor view. Gifts
 * arrive after launch, so each test polls with waitUntil before asserting anything about the rows.
 */
package com.zenvono.helper.gift.detail;

import static com.zenvono.helper.gift.GiftScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.game.alarm.R;
import com.zenvono.AppTestBase;

public class RelationGiftActivityTest extends AppTestBase {

	@Test
	public void listsTheGamesGiftsAndOpensOne() throws Exception {
		RelationGiftActivity a = open("101");
		final ListView list = list(a.getWindow().getDecorView());
		// rows counts the gift rows only. The test waits for exactly 3, so a partial load cannot
		// pass.
		waitUntil("the game's gifts", () -> rows(list) == 3);
		// Row 0's texts come in view order: the claim button label, the gift name, the remaining
		// percentage, then the content.
		assertEquals("[免费领取, 三国战魂国战激活码, 80% 剩余, 国战先锋称号]", rowTexts(list, 0).toString());
		// Row 1's first text varies, so only entries 1 to 3 are compared exactly. Entry 0 is
		// checked by its prefix on the next line.
		assertEquals("[三国战魂豪华礼包, 60% 剩余, 元宝x1000、橙将碎片x20]", rowTexts(list, 1).subList(1, 4).toString());
		assertTrue(rowTexts(list, 1).get(0).startsWith("30"));
		// the footer (shown from six gifts on) gets the same whole list again: it ends the list
		final TextView foot = (TextView) footer(list).findViewById(R.id.state_text_view);
		footer(list).performClick();
		waitUntil("the list's end", () -> "没有更多了".equals(foot.getText().toString()));
		// The repeated page adds no rows, so the count stays at 3 rather than growing to 6.
		assertEquals(3, rows(list));
		clickRow(list, 1);
		Intent detail = nextStartedActivity();
		assertEquals(GiftDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The gift id travels as an int extra "id" and the game id as a String extra "gameid". Row
		// 1 maps to gift 202.
		assertEquals(202, detail.getIntExtra("id", 0));
		assertEquals("101", detail.getStringExtra("gameid"));
	}

	@Test
	public void withoutNetworkTheListOffersRetry() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info is how the shadowed ConnectivityManager reports no connection
		// at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		final RelationGiftActivity a = open("101");
		waitUntil("the no-network view", () -> a.findViewById(R.id.no_net).isShown());
		assertEquals("网络不可用，点击重试", ((android.widget.TextView) a.findViewById(R.id.no_net)).getText().toString());

		// A connected mobile network is installed before the retry tap, so the reload the tap
		// starts can succeed.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		a.findViewById(R.id.no_net).performClick();
		final ListView list = list(a.getWindow().getDecorView());
		waitUntil("the game's gifts", () -> rows(list) == 3);
	}

	@Test
	public void aFooterTapAfterAnOfflineFirstLoadShowsTheGifts() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		final RelationGiftActivity a = open("101");
		waitUntil("the no-network view", () -> a.findViewById(R.id.no_net).isShown());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		final ListView list = list(a.getWindow().getDecorView());
		// With the network back, a tap on the footer after an offline first load brings in the
		// first page.
		footer(list).performClick();
		waitUntil("the game's gifts", () -> rows(list) == 3);
	}

	@Test
	public void aRecreatedScreenKeepsOneList() throws Exception {
		// The screen is built through an ActivityController rather than launch, because recreate()
		// needs the controller.
		ActivityController<RelationGiftActivity> c = Robolectric.buildActivity(RelationGiftActivity.class,
				new Intent(app, RelationGiftActivity.class).putExtra("gameid", "101")).setup();
		final ListView before = list(c.get().getWindow().getDecorView());
		waitUntil("the game's gifts", () -> rows(before) == 3);
		c.recreate();
		ViewGroup content = (ViewGroup) c.get().findViewById(R.id.content);
		// After recreation the content container must hold a single child. A second list added
		// beside the restored one would fail here.
		assertEquals(1, content.getChildCount());
		assertEquals(3, rows(list(content)));
	}

	/**
	 * The game id goes in the "gameid" extra, as the detail intent in the first test also carries
	 * it.
	 */
	private RelationGiftActivity open(String gameid) {
		return launch(RelationGiftActivity.class, new Intent(app, RelationGiftActivity.class).putExtra("gameid", gameid));
	}
}
