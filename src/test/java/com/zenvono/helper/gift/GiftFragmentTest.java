/*
 * Robolectric test of the main screen's gift tab and the three pages of its pager: recommended
 * gifts, the weekly weed-out list and the phone's gift box. Before launch it claims a code of gift
 * 201 straight from the API so the box page has one entry. tab clicks the pager's indicator,
 * fragment takes the page's fragment from the pager adapter, and page waits for that fragment's
 * view and returns the list inside it, using GiftScreens for rows, footer, dialog and clipboard.
 * Each page is checked for its rows and the intent a row starts; the first page also for paging
 * and refresh, the box for the code dialog and the copy.
 */
package com.zenvono.helper.gift;

import static com.zenvono.helper.gift.GiftScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;

import java.util.concurrent.Callable;

import com.game.alarm.R;
import com.google.gson.Gson;
import com.zenvono.AppTestBase;
import com.zenvono.helper.HttpUtil;
import com.zenvono.helper.constants.DataInterface;
import com.zenvono.helper.entity.Gift;
import com.zenvono.helper.entity.GiftCard;
import com.zenvono.helper.gift.detail.GiftDetailActivity;
import com.zenvono.helper.gift.detail.WeedOutGiftActivity;
import com.zenvono.helper.main.MainTabActivity;

public class GiftFragmentTest extends AppTestBase {

	@Test
	public void giftTabShowsRecommendedWeedOutAndGiftBoxPages() throws Exception {
		// this phone already got a code of gift 201, so its gift box holds it
		String held = new Gson().fromJson(HttpUtil.postRequest("http://api.giftcenter.example/index.php",
				DataInterface.getGiftNum(app, "201")), GiftCard.class).cardinfo;

		final MainTabActivity main = launch(MainTabActivity.class, new Intent());
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		waitUntil("the gift tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Fragment gift = main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.GIFT);
				return gift != null && gift.getView() != null;
			}
		});
		ViewPager pager = (ViewPager) main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.GIFT)
				.getView().findViewById(R.id.pager);

		// recommended: newest first, 10 a page, the empty gift 203 left out
		final ListView recommended = page(pager, 0);
		// waitFor counts only gift rows, leaving out header and footer views.
		waitFor(recommended, 9);
		assertEquals("[免费领取, 极速赛车新手礼包, 100% 剩余, 氮气x10、金币x3000]", rowTexts(recommended, 0).toString());
		// The first text is left out here and only its start is checked on the next line.
		assertEquals("[三国战魂豪华礼包, 60% 剩余, 元宝x1000、橙将碎片x20]", rowTexts(recommended, 5).subList(1, 4).toString());
		assertTrue(rowTexts(recommended, 5).get(0).startsWith("30"));
		for (int i = 0; i < rows(recommended); i++) {
			// getItem positions include header views, hence the offset.
			assertTrue(((Gift) recommended.getAdapter().getItem(i + recommended.getHeaderViewsCount())).id != 203);
		}
		// The next page adds 3 gifts, taking the list from 9 to 12.
		footer(recommended).performClick();
		waitFor(recommended, 12);
		((GiftChildFragment) fragment(pager, 0)).onRefresh(null);
		waitFor(recommended, 9);
		clickRow(recommended, 0);
		Intent detail = nextStartedActivity();
		assertEquals(GiftDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The newest gift, shown first, is 210 of game 124.
		assertEquals(210, detail.getIntExtra("id", 0));
		assertEquals("124", detail.getStringExtra("gameid"));

		// weekly weed-out list
		tab(pager, 1);
		ListView weed = page(pager, 1);
		waitFor(weed, 10);
		assertEquals("[仙侠奇缘, 新手礼包, 总礼包数 ：15]", rowTexts(weed, 0).toString());
		clickRow(weed, 1);
		Intent weedOut = nextStartedActivity();
		assertEquals(WeedOutGiftActivity.class.getName(), weedOut.getComponent().getClassName());
		assertEquals(211, weedOut.getIntExtra("id", 0));
		assertEquals("122", weedOut.getStringExtra("gameid"));

		// the gift box: this phone's codes; a tap shows the code, which the button copies
		tab(pager, 2);
		ListView box = page(pager, 2);
		waitFor(box, 1);
		assertEquals("三国战魂", rowTexts(box, 0).get(0));
		assertTrue(rowTexts(box, 0).get(2).startsWith("领取时间："));
		clickRow(box, 0);
		// The dialog shows the code claimed before launch, proving the box lists this phone's own
		// codes.
		assertEquals(held, shownCode());
		tapInDialog(R.id.btn_install);
		assertEquals(held, clipboard(app));
		// The copy button also closes the dialog.
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	private static void tab(ViewPager pager, int i) {
		// The indicator sits beside the pager under the same parent; its first child holds one tab
		// view per page.
		ViewGroup indicator = (ViewGroup) ((View) pager.getParent()).findViewById(R.id.indicator);
		((ViewGroup) indicator.getChildAt(0)).getChildAt(i).performClick();
	}

	private static Fragment fragment(ViewPager pager, int i) {
		// Gives the fragment the adapter holds for position i, creating it if it has none yet.
		return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, i);
	}

	private static ListView page(final ViewPager pager, final int i) throws Exception {
		waitUntil("gift page " + i, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return fragment(pager, i).getView() != null;
			}
		});
		// The returned list is the ListView inside the page's pull-to-refresh list.
		return list(fragment(pager, i).getView());
	}

	static void waitFor(final ListView list, final int rows) throws Exception {
		waitUntil(rows + " gifts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == rows;
			}
		});
	}
}
