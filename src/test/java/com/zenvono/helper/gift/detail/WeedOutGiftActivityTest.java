/*
 * Tests the weed-out code screen for one gift. After loading, it shows a code and the toast
 * "淘号结束". Continue swaps in another code, and the get button copies the shown code to the
 * clipboard. The download button follows the game's stored download state, and a gift with no
 * codes reports failure on load and on get. open waits until the gift name is filled, so every
 * test starts with the gift details on screen.
 */
package com.zenvono.helper.gift.detail;

import static com.zenvono.helper.gift.GiftScreens.clipboard;
import static com.zenvono.helper.gift.detail.GiftDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import java.io.File;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.DataCache;
import com.zenvono.app.AppUtil;
import com.zenvono.helper.db.DBOperatorHelper;
import com.zenvono.helper.entity.Game4DB;

public class WeedOutGiftActivityTest extends AppTestBase {

	@Test
	public void weedOutShowsACodeGetsAnotherOnContinueAndCopiesIt() throws Exception {
		final WeedOutGiftActivity a = open(201, "101");
		// The code text fills separately from the gift details that open already waited for, so it
		// gets its own wait.
		waitUntil("a weed-out code", () -> text(a, R.id.tv_cardinfo).length() > 0);
		assertEquals("淘号结束", latestToast());
		assertEquals("新手礼包", text(a, R.id.tv_gift_name));
		assertEquals("元宝x100、招募令x5、体力丹x10", text(a, R.id.tv_gift_content).trim());
		assertEquals("游戏内点击福利-礼包兑换，输入激活码", text(a, R.id.tv_gift_intr));
		final String first = text(a, R.id.tv_cardinfo);
		// Codes for gift 201 start with "G201-". Passing first as the message shows the actual
		// code if the check fails.
		assertTrue(first, first.startsWith("G201-"));

		a.findViewById(R.id.btn_continue).performClick();
		// The wait is on the text changing, since continue replaces the code in the same view.
		waitUntil("another code", () -> !first.equals(text(a, R.id.tv_cardinfo)));
		String second = text(a, R.id.tv_cardinfo);
		assertTrue(second.startsWith("G201-"));
		a.findViewById(R.id.btn_get).performClick();
		assertEquals("已复制到剪切版", latestToast());
		// The clipboard must hold the second code, the one on screen at the time of the tap, not
		// the first.
		assertEquals(second, clipboard(app));
	}

	@Test
	public void downloadButtonShowsAndActsOnTheGamesState() throws Exception {
		// the phone has downloaded game 101; the download cache knows it from the start
		Game4DB game = new Game4DB();
		game.id = "101";
		game.title = "三国战魂";
		game.androiddownload = "http://dl.stubcdn.example/apk/com.stubgames.sanguozhanhun.apk";
		// The row inserted here is what makes the button read "安装" below.
		DBOperatorHelper.getInstance(app).insert(game, AppUtil.getDownloadPath(), 3, 100, 100, false);
		// The cache is initialised after the insert so that its first read already contains the
		// row.
		DataCache.getInstance().init(app);

		WeedOutGiftActivity a = open(201, "101");
		assertEquals("安装", text(a, R.id.btn_status));
		a.findViewById(R.id.btn_group).performClick();
		Intent install = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent points at the file named by the game id inside the download path.
		assertEquals(new File(AppUtil.getDownloadPath(), "101").getPath(), install.getData().getPath());
	}

	@Test
	public void aGiftWithoutWeedOutCodesSaysSo() throws Exception {
		// Gift 210 of game 124 has no weed-out codes in the test data.
		final WeedOutGiftActivity a = open(210, "124");
		waitUntil("the failure", () -> "获取礼包失败".equals(latestToast()));
		// The code view stays empty, and get then toasts "领取失败" instead of copying anything.
		assertEquals("", text(a, R.id.tv_cardinfo));
		a.findViewById(R.id.btn_get).performClick();
		assertEquals("领取失败", latestToast());
	}

	private WeedOutGiftActivity open(int id, String gameid) throws Exception {
		final WeedOutGiftActivity a = launch(WeedOutGiftActivity.class,
				new Intent(app, WeedOutGiftActivity.class).putExtra("id", id).putExtra("gameid", gameid));
		// The gift name is the signal that the gift details have loaded.
		waitUntil("the gift", () -> text(a, R.id.tv_gift_name).length() > 0);
		return a;
	}
}
