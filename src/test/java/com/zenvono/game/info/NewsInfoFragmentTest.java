/*
 * Checks the game tab's news page and NewsDetailsActivity against the data ApiServer serves. The
 * list tests step through the first load, footer paging and pull-to-refresh. After each step they
 * wait in waitRows until the row count matches and the list has stopped refreshing. The details
 * tests start the activity from an intent carrying NEWSID and wait for the title or an empty view.
 * They then read the visible texts, the WebView's HTML and the intents that share and download
 * start.
 */
package com.zenvono.game.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;
import cn.sharesdk.ShareDialogActivity;

import com.game.alarm.R;
import com.zenvono.game.info.details.NewsDetailsActivity;
import com.zenvono.game.main.GameTabCase;
import com.zenvono.widget.ZenvoNoListView;

public class NewsInfoFragmentTest extends GameTabCase {
	/**
	 * Formats a fixed instant in the JVM's default time zone, so the expected date follows the
	 * zone the tests run in rather than a fixed day.
	 */
	private static final String DAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date(1735466400000L));

	@Test
	public void newsPagesAndOpensItsDetailsWithTheRelatedGame() throws Exception {
		Fragment news = gamePage(4);
		ZenvoNoListView list = list(news.getView());
		// The first page brings 10 rows and the footer click appends a page of 2, giving 12. The
		// refresh then drops back to the first 10, so a refresh replaces the rows rather than
		// adding to them.
		waitRows(list, 10);
		assertEquals(Arrays.asList("年度手游盘点：三国题材依旧火热", "回顾一年来最受欢迎的手游", DAY), rowTexts(list, 0));
		footer(list).performClick();
		waitRows(list, 12);
		pullToRefresh(list, news);
		waitRows(list, 10);
		ListView lv = list.getRefreshableView();
		// List positions count header views, so the first news row sits at getHeaderViewsCount().
		// Passing the adapter's id for that position makes the click look like a real tap.
		int first = lv.getHeaderViewsCount();
		lv.performItemClick(null, first, lv.getAdapter().getItemId(first));
		Intent open = nextStartedActivity();
		assertEquals("301", open.getStringExtra(NewsDetailsActivity.NEWSID));

		final NewsDetailsActivity details = launch(NewsDetailsActivity.class, open);
		waitUntil("the news", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) details.findViewById(R.id.tv_title)).getText().length() > 0;
			}
		});
		// The share and download labels come after the title and publish time, followed by the
		// related game's name, download count and size.
		assertEquals(Arrays.asList("年度手游盘点：三国题材依旧火热", "发表时间：" + DAY, "分享", "下载", "三国战魂", "52310次下载", "48.5 MB"),
				visibleTexts(details.findViewById(R.id.root)));
		// The body reaches the WebView through loadDataWithBaseURL, and the shadow keeps the HTML
		// of the last such call as it was passed.
		assertEquals("<p>三国题材今年依旧是玩家的最爱。</p><p>《三国战魂》凭借国战玩法登顶。</p>",
				shadowOf((WebView) details.findViewById(R.id.tv_content)).getLastLoadDataWithBaseURL().data);

		details.findViewById(R.id.iv_share).performClick();
		Intent share = nextStartedActivity();
		assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(4, share.getIntExtra("code", 0));
		assertEquals("http://www.stubgames.example/news/301.html", share.getStringExtra("key_url"));
		assertEquals("http://img.stubcdn.example/icon/101.png", share.getStringExtra("key_pic_url"));
		details.findViewById(R.id.btn_download).performClick();
		assertEquals("已添加至下载队列，请在下载管理中查看", latestToast());
	}

	@Test
	public void aFailedPageStepsTheOffsetBack() throws Exception {
		final ZenvoNoListView list = list(gamePage(4).getView());
		waitRows(list, 10);
		// Offline, the footer click fails and the footer turns to its retry text. Once online, the
		// retry must again bring page two's 2 rows (10 + 2 = 12), with that page's last title at
		// row 11.
		setOnline(false);
		footer(list).performClick();
		waitForRetryFooter(list);
		setOnline(true);
		footer(list).performClick();
		waitRows(list, 12);
		assertEquals("仙剑问情资料片预告", rowTexts(list, 11).get(0));
	}

	@Test
	public void detailsWithoutNetworkOrOfAnUnknownNewsShowOnlyTheEmptyView() throws Exception {
		setOnline(false);
		Intent intent = new Intent(app, NewsDetailsActivity.class).putExtra(NewsDetailsActivity.NEWSID, "301");
		final NewsDetailsActivity offline = launch(NewsDetailsActivity.class, intent);
		waitUntil("the no-network view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return visibleTexts(offline.findViewById(R.id.root)).equals(Arrays.asList("网络不可用，点击重试"));
			}
		});
		setOnline(true);
		final NewsDetailsActivity unknown = launch(NewsDetailsActivity.class, intent.putExtra(NewsDetailsActivity.NEWSID, "399"));
		waitUntil("the no-data view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return visibleTexts(unknown.findViewById(R.id.root)).equals(Arrays.asList("暂无数据"));
			}
		});
		assertEquals(View.GONE, unknown.findViewById(R.id.tv_content).getVisibility());
	}

	@Test
	public void newsWithoutARelatedGameShowsItsTextAndShares() throws Exception {
		// Holds the ApiServer class lock while it blanks the gameid of news 302 by reflection, so
		// its details open with no related game.
		synchronized (ApiServer.class) { // news 302 names no game the stand-in knows
			for (Object news : (List<?>) getField(getStatic(ApiServer.class, "data"), "news")) {
				if ("302".equals(getField(news, "id"))) {
					Field game = news.getClass().getDeclaredField("gameid");
					game.setAccessible(true);
					game.set(news, "");
				}
			}
		}
		final NewsDetailsActivity details = launch(NewsDetailsActivity.class,
				new Intent(app, NewsDetailsActivity.class).putExtra(NewsDetailsActivity.NEWSID, "302"));
		waitUntil("the news", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) details.findViewById(R.id.tv_title)).getText().length() > 0;
			}
		});
		assertEquals("仙侠奇缘新手入门攻略", visibleTexts(details.findViewById(R.id.root)).get(0));
		details.findViewById(R.id.iv_share).performClick();
		assertEquals(ShareDialogActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}
}
