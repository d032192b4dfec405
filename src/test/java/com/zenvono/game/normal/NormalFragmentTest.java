/*
 * Checks the list pages built on NormalFragment: the game tab's newest and open-server pages at
 * positions 1 and 2, and the first page of RankActivity for a game mode. The tests cover paging,
 * offline recovery, an empty result, a rank rebuilt after recreate, and
 * CountUtils.getSpecificDate.
 */
package com.zenvono.game.normal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import com.zenvono.app.CountUtils;
import com.zenvono.game.main.GameTabCase;
import com.zenvono.game.rank.RankActivity;
import com.zenvono.widget.ZenvoNoListView;

public class NormalFragmentTest extends GameTabCase {

	@Test
	public void newestAndHotOpenServersPageByTen() throws Exception {
		// Newest pages by 10: it shows 10 rows, then 20 after a footer click, then 10 again after
		// a refresh.
		Fragment newest = gamePage(1);
		ZenvoNoListView list = list(newest.getView());
		waitRows(list, 10);
		assertEquals(Arrays.asList("下载", "神域远征", "8120次下载", "47.0 MB", "诸神黄昏的远征"), rowTexts(list, 0));
		footer(list).performClick();
		waitRows(list, 20);
		pullToRefresh(list, newest);
		waitRows(list, 10);

		list = list(gamePage(2).getView());
		waitRows(list, 10);
		// Formatted in the JVM's default zone from the same instant the row shows, so the check
		// holds in any zone.
		String open = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1736470800000L));
		assertEquals(Arrays.asList("下载", "格斗之魂", open, "动作格斗   80.1 MB"), rowTexts(list, 0));
		scrollToEnd(list);
		// The open-server list ends with a shorter page, so the scroll adds only 4 rows (10 + 4 =
		// 14).
		waitRows(list, 14);
		assertEquals("狂飙赛车手", rowTexts(list, 13).get(1));
	}

	@Test
	public void withoutNetworkItOffersAReloadAndAFailedPageStepsTheOffsetBack() throws Exception {
		setOnline(false);
		NormalFragment newest = (NormalFragment) gamePage(1);
		final ZenvoNoListView list = list(newest.getView());
		final View empty = newest.getEmptyView();
		waitUntil("the no-network view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return visibleTexts(empty).equals(Arrays.asList("网络不可用，点击重试"));
			}
		});
		setOnline(true);
		empty.findViewById(com.game.alarm.R.id.no_net).performClick();
		waitRows(list, 10);

		setOnline(false);
		footer(list).performClick();
		waitForRetryFooter(list);
		setOnline(true);
		footer(list).performClick();
		waitRows(list, 20);
		// Row 10 is the first game of page two, so the retry asked again for the page that had
		// failed.
		assertEquals("三国群英志", rowTexts(list, 10).get(1));
	}

	@Test
	public void anEmptyResultShowsNoData() throws Exception {
		// Game mode 9 yields no rows, so the no-data view shows and the footer is GONE, offering
		// no further page.
		RankActivity rank = launch(RankActivity.class, new Intent(app, RankActivity.class).putExtra(RankActivity.KEY_GAME_MODE, 9));
		final NormalFragment byDownloads = (NormalFragment) page(rank.findViewById(com.game.alarm.R.id.pager), 0);
		waitUntil("the no-data view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return visibleTexts(byDownloads.getEmptyView()).equals(Arrays.asList("暂无数据"));
			}
		});
		assertEquals(View.GONE, footer(list(byDownloads.getView())).getVisibility());
	}

	@Test
	public void aRankRebuiltFromSavedStateRefreshesItsOwnCategory() throws Exception {
		ActivityController<RankActivity> rank = Robolectric.buildActivity(RankActivity.class,
				new Intent(app, RankActivity.class).putExtra(RankActivity.KEY_GAME_MODE, 2)).setup();
		waitRows(list(page(rank.get().findViewById(com.game.alarm.R.id.pager), 0).getView()), 5);
		// recreate rebuilds the activity from saved state. The restored page must refresh mode 2's
		// rank, giving 5 rows with the same first game.
		rank.recreate();
		Fragment byDownloads = page(rank.get().findViewById(com.game.alarm.R.id.pager), 0);
		ZenvoNoListView list = list(byDownloads.getView());
		pullToRefresh(list, byDownloads);
		waitRows(list, 5);
		assertEquals("开心消除乐", rowTexts(list, 0).get(1));
	}

	@Test
	public void anAfternoonOpeningTimeKeepsItsHour() {
		// The input counts seconds and the instant is that count times 1000 in milliseconds. HH is
		// the 24-hour field, so an afternoon opening keeps its hour.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1736514000000L)), CountUtils.getSpecificDate("1736514000"));
	}
}
