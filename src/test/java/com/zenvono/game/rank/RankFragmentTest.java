/*
 * Checks the game tab's rank page at position 3. It covers the category grid, a category's
 * RankActivity with a downloads page and a newest page, and the top entry that opens the total
 * rank. Each RankActivity is launched from the intent that the click started, so its pager pages
 * can be read.
 */
package com.zenvono.game.rank;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

import com.game.alarm.R;
import com.zenvono.game.main.GameTabCase;
import com.zenvono.widget.ZenvoNoListView;

public class RankFragmentTest extends GameTabCase {

	@Test
	public void categoriesOpenTheirTwoRanksAndTheTopEntryTheTotalRank() throws Exception {
		final Fragment rank = gamePage(3);
		waitUntil("the categories", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Seven texts means the heading and all six categories are shown.
				return visibleTexts(rank.getView()).size() == 7;
			}
		});
		assertEquals(Arrays.asList("排行榜", "全部游戏", "角色扮演", "休闲益智", "动作格斗", "策略塔防", "体育竞速"),
				visibleTexts(rank.getView()));
		ViewGroup rows = (ViewGroup) rank.getView().findViewById(R.id.scroll_content);
		// Six categories fill three rows, and the left item of the first row opens its category.
		assertEquals(3, rows.getChildCount());
		rows.getChildAt(0).findViewById(R.id.left_item).performClick();
		RankActivity category = launch(RankActivity.class, nextStartedActivity());
		assertEquals(Arrays.asList("返回", "排行榜", "下载排行", "最新加入"), visibleTexts(category.findViewById(android.R.id.content)).subList(0, 4));

		ZenvoNoListView byDownloads = list(page(category.findViewById(R.id.pager), 0).getView());
		waitRows(byDownloads, 10);
		assertEquals("三国战魂", rowTexts(byDownloads, 0).get(1));
		footer(byDownloads).performClick();
		// The downloads page holds 10 games and gains one more after the footer click (10 + 1 =
		// 11).
		waitRows(byDownloads, 11);
		assertEquals("神域远征", rowTexts(byDownloads, 10).get(1));
		ViewGroup titles = (ViewGroup) ((ViewGroup) category.findViewById(R.id.indicator)).getChildAt(0);
		titles.getChildAt(1).performClick();
		ZenvoNoListView byNewest = list(page(category.findViewById(R.id.pager), 1).getView());
		waitRows(byNewest, 10);
		assertEquals("神域远征", rowTexts(byNewest, 0).get(1));

		rank.getView().findViewById(R.id.top_rank).performClick();
		Intent total = nextStartedActivity();
		// The top entry asks for mode 0, whose downloads rank starts with different games than the
		// category's.
		assertEquals(0, total.getIntExtra(RankActivity.KEY_GAME_MODE, -1));
		RankActivity all = launch(RankActivity.class, total);
		ZenvoNoListView allByDownloads = list(page(all.findViewById(R.id.pager), 0).getView());
		waitRows(allByDownloads, 10);
		assertEquals(Arrays.asList("开心消除乐", "糖果消除记"), Arrays.asList(rowTexts(allByDownloads, 0).get(1), rowTexts(allByDownloads, 1).get(1)));
	}
}
