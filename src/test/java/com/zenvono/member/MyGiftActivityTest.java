/*
 * Tests the user's own gift list. Two gifts are claimed through the API, 212 then 201. The list
 * shows the game, the gift name and a claim time for each, newest first. Tapping a row opens a
 * dialog with the gift's code, which btn_iknow closes.
 */
package com.zenvono.member;

import static com.zenvono.helper.gift.GiftScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import java.util.List;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.helper.HttpUtil;
import com.zenvono.helper.user.UserCore;

public class MyGiftActivityTest extends AppTestBase {

	@Test
	public void listsTheUsersGiftsAndShowsACode() throws Exception {
		registeredUser("collector", "secret1");
		HttpUtil.postRequest("http://api.giftcenter.example/index.php", UserCore.getLoginGift(app, "212"));
		// Gift 201 is claimed last, so it is row 0 below.
		HttpUtil.postRequest("http://api.giftcenter.example/index.php", UserCore.getLoginGift(app, "201"));

		MyGiftActivity a = launch(MyGiftActivity.class, new Intent(app, MyGiftActivity.class));
		final ListView list = list(a.getWindow().getDecorView());
		waitUntil("my gifts", () -> rows(list) == 2);
		List<String> newest = rowTexts(list, 0);
		assertEquals("[三国战魂, 新手礼包]", newest.subList(0, 2).toString());
		// The claim time varies, so only its label prefix is checked.
		assertTrue(newest.get(2).startsWith("领取时间："));
		assertEquals("国战激活码", rowTexts(list, 1).get(1));

		clickRow(list, 0);
		// shownCode reads the code from the dialog that the row tap opened.
		String code = shownCode();
		assertTrue(code, code.startsWith("G201-"));
		tapInDialog(R.id.btn_iknow);
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}
}
