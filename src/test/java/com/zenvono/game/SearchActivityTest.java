/*
 * Exercises SearchActivity against ApiServer data through its views. The pager holds keyword
 * pages, a hot-keyword grid and a history list, and result lists told apart by adapter class. The
 * indicator's texts act as tab titles: they change from the keyword pair to counted result titles
 * such as "游戏(3)" once results arrive. Tests cover keyboard, hot-keyword, history and button
 * searches, history saved through Preferences, offline retries from the list footer, paging after
 * a failed page, and a failed gift refresh.
 */
package com.zenvono.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.game.details.GameDetailsActivity;
import com.zenvono.game.main.GameListAdapter;
import com.zenvono.helper.gift.GiftAdapter;
import com.zenvono.helper.gift.detail.GiftDetailActivity;
import com.zenvono.util.Preferences;
import com.zenvono.widget.ZenvoNoListView;

public class SearchActivityTest extends AppTestBase {

	/**
	 * Waits for the hot-keyword grid to have its 5 children, so every test starts from loaded
	 * keyword pages.
	 */
	private SearchActivity open() throws Exception {
		final SearchActivity activity = launch(SearchActivity.class, new Intent(app, SearchActivity.class));
		waitUntil("the hot keywords", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				GridView hot = page(activity, GridView.class, null);
				return hot != null && hot.getChildCount() == 5;
			}
		});
		return activity;
	}

	/** The keyword page of the pager that is of that class (and has that kind of adapter). */
	private static <T extends AbsListView> T page(SearchActivity activity, Class<T> cls, Class<?> adapter) {
		// Scans the pager's current children in order and returns the first match, or null. With
		// adapter null, any view of the class matches, which lets open's poll see the grid before
		// it is filled.
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (cls.isInstance(v) && (adapter == null || adapter.isInstance(wrapped(cls.cast(v).getAdapter())))) {
				return cls.cast(v);
			}
		}
		return null;
	}

	/** The result list of the pager whose adapter is of that class. */
	private static ZenvoNoListView results(SearchActivity activity, Class<?> adapter) {
		// Result lists are pull-to-refresh wrappers; the adapter is read from their inner ListView
		// and unwrapped from any header adapter.
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (v instanceof ZenvoNoListView
					&& adapter.isInstance(wrapped(((ZenvoNoListView) v).getRefreshableView().getAdapter()))) {
				return (ZenvoNoListView) v;
			}
		}
		return null;
	}

	/**
	 * A list with headers or footers wraps its adapter in HeaderViewListAdapter; this removes one
	 * layer so class checks and counts see the data adapter.
	 */
	private static ListAdapter wrapped(ListAdapter adapter) {
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/**
	 * Visible indicator texts in order, e.g. [热门搜索, 搜索历史] before a search.
	 */
	private static List<String> tabs(SearchActivity activity) {
		return visibleTexts(activity.findViewById(R.id.indicator));
	}

	/**
	 * Compares the whole list, so titles for both tabs must match at once.
	 */
	private void waitForTabs(final SearchActivity activity, final String... titles) throws Exception {
		waitUntil("tabs " + Arrays.toString(titles), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tabs(activity).equals(Arrays.asList(titles));
			}
		});
	}

	/** Clicks the indicator's title of that page. */
	private static void openTab(SearchActivity activity, int index) {
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(index).performClick();
	}

	/**
	 * Only sets the text; a search needs the editor action or the search button. An empty text
	 * alone brings back the keyword tabs, as the second test shows.
	 */
	private static void type(SearchActivity activity, String keyword) {
		((EditText) activity.findViewById(R.id.et_search)).setText(keyword);
	}

	/** Clicks the row of the list at that index of the adapter's data. */
	private static void clickRow(ListView list, int index) {
		// Positions count header views first, so data index 1 under one header is position 2. The
		// id is taken from the list's own adapter at that position.
		int position = list.getHeaderViewsCount() + index;
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	/**
	 * Null makes the app see no active network.
	 */
	private static void setNetwork(Context context, NetworkInfo network) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	@Test
	public void keyboardSearchShowsGamesAndGiftsThatOpenTheirDetails() throws Exception {
		SearchActivity activity = open();
		assertEquals(Arrays.asList("热门搜索", "搜索历史"), tabs(activity));
		assertEquals(Arrays.asList("三国", "仙", "赛车", "消除", "格斗"), visibleTexts(page(activity, GridView.class, null)));

		EditText box = (EditText) activity.findViewById(R.id.et_search);
		box.setText("三国");
		// IME_ACTION_SEARCH plays the keyboard's search key.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForTabs(activity, "游戏(3)", "礼包(4)");
		ListView games = results(activity, GameListAdapter.class).getRefreshableView();
		List<String> rows = visibleTexts(games);
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("三国战魂", "三国群英志", "塔防三国")));
		clickRow(games, 1);
		Intent details = nextStartedActivity();
		assertEquals(GameDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("106", details.getStringExtra("gameId"));

		// Clicking the second indicator title moves the pager to page 1.
		openTab(activity, 1);
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		ListView gifts = results(activity, GiftAdapter.class).getRefreshableView();
		// Counts data rows only, without header or footer.
		assertEquals(4, wrapped(gifts.getAdapter()).getCount());
		clickRow(gifts, 0);
		Intent gift = nextStartedActivity();
		assertEquals(GiftDetailActivity.class.getName(), gift.getComponent().getClassName());
		assertTrue(Arrays.asList(201, 202, 209, 212).contains(gift.getIntExtra("id", 0)));
	}

	@Test
	public void hotKeywordAndHistoryEntrySearchAndAnEmptyBoxGoesBack() throws Exception {
		// Seeds the saved history before launch, so the history page starts with "格斗".
		Preferences.saveSet(app, new HashSet<String>(Collections.singleton("格斗")));
		final SearchActivity activity = open();
		GridView hot = page(activity, GridView.class, null);
		// Grid position 2 is the third keyword, "赛车"; the click fills the box and searches.
		hot.performItemClick(hot.getChildAt(2), 2, 2);
		assertEquals("赛车", ((EditText) activity.findViewById(R.id.et_search)).getText().toString());
		waitForTabs(activity, "游戏(2)", "礼包(1)");

		type(activity, "");
		assertEquals(Arrays.asList("热门搜索", "搜索历史"), tabs(activity));
		openTab(activity, 1);
		final ListView history = page(activity, ListView.class, ArrayAdapter.class);
		waitUntil("the history rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three children: the two keywords and the "清除历史记录" row.
				return history.getChildCount() == 3;
			}
		});
		List<String> rows = visibleTexts(history);
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("格斗", "赛车", "清除历史记录")));
		// The index comes from what is shown, so the test does not rely on the set's order.
		clickRow(history, rows.indexOf("格斗"));
		assertEquals("格斗", ((EditText) activity.findViewById(R.id.et_search)).getText().toString());
		waitForTabs(activity, "游戏(1)", "礼包(1)");
	}

	@Test
	public void historyKeepsEveryNewKeywordUntilTheFooterClearsIt() throws Exception {
		Preferences.saveSet(app, new HashSet<String>(Collections.singleton("格斗")));
		SearchActivity activity = open();
		type(activity, "三国");
		// The search button also searches and records the keyword.
		activity.findViewById(R.id.iv_search).performClick();
		waitForTabs(activity, "游戏(3)", "礼包(4)");
		type(activity, "格斗");
		activity.findViewById(R.id.iv_search).performClick();
		waitForTabs(activity, "游戏(1)", "礼包(1)");
		activity.finish();
		// The saved set holds the seeded "格斗" once plus the new "三国"; searching "格斗" again adds no
		// second entry.
		assertEquals(new HashSet<String>(Arrays.asList("格斗", "三国")), Preferences.loadSet(app));

		SearchActivity again = open();
		final ListView history = page(again, ListView.class, ArrayAdapter.class);
		waitUntil("the history rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return history.getChildCount() == 3;
			}
		});
		// Data index 2 is the clear row after the two keywords.
		clickRow(history, 2);
		waitUntil("the cleared history", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return history.getChildCount() == 0;
			}
		});
		// The clear is saved at once, and finishing the activity must not write the old keywords
		// back.
		assertTrue(Preferences.loadSet(app).isEmpty());
		again.finish();
		assertTrue(Preferences.loadSet(app).isEmpty());
	}

	@Test
	public void noNetworkSearchShowsResultTabsAndPullingRetries() throws Exception {
		final SearchActivity activity = open();
		// Kept so the network can be restored for the retry.
		NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		setNetwork(app, null);
		type(activity, "三国");
		activity.findViewById(R.id.iv_search).performClick();
		// Offline, the result titles appear at once without counts.
		assertEquals(Arrays.asList("游戏", "礼包"), tabs(activity));
		waitUntil("the retry footers", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "加载失败，点击重试".equals(footer(activity, GameListAdapter.class))
						&& "加载失败，点击重试".equals(footer(activity, GiftAdapter.class));
			}
		});

		setNetwork(app, network);
		// Calls the refresh callback directly for the games list, as a pull would. Only games are
		// fetched again, so the gift title stays uncounted.
		activity.onRefresh(results(activity, GameListAdapter.class));
		waitForTabs(activity, "游戏(3)", "礼包");
	}

	@Test
	public void emptyResultAndAFailedPageThatStepsTheOffsetBack() throws Exception {
		final SearchActivity activity = open();
		type(activity, "无此游戏");
		activity.findViewById(R.id.iv_search).performClick();
		// A keyword with no match still gives counted titles, both zero.
		waitForTabs(activity, "游戏(0)", "礼包(0)");

		type(activity, "礼包");
		activity.findViewById(R.id.iv_search).performClick();
		// Nine gifts match and the footer offers more, so a next page can be asked for.
		waitForTabs(activity, "游戏(0)", "礼包(9)");
		openTab(activity, 1);
		ListView gifts = results(activity, GiftAdapter.class).getRefreshableView();
		final View foot = gifts.findViewById(R.id.refresh_foot);
		assertEquals(View.VISIBLE, foot.getVisibility());
		assertEquals("点击加载更多", footer(activity, GiftAdapter.class));

		NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		setNetwork(app, null);
		foot.performClick();
		waitUntil("the retry footer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "加载失败，点击重试".equals(footer(activity, GiftAdapter.class));
			}
		});
		// giftSize is the paging offset: a click moves it to 10 before the request, and the failed
		// page steps it back to 0.
		assertEquals(0, getField(activity, "giftSize"));

		setNetwork(app, network);
		foot.performClick();
		// The offset is already 10 right after the click, before the page arrives.
		assertEquals(10, getField(activity, "giftSize"));
		waitUntil("the next page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "点击加载更多".equals(footer(activity, GiftAdapter.class));
			}
		});
		// Titles keep the first page's count of 9 after the next page loads.
		assertEquals(Arrays.asList("游戏(0)", "礼包(9)"), tabs(activity));
	}

	@Test
	public void aFailedGiftRefreshKeepsTheGamesAndStopsItsSpinner() throws Exception {
		SearchActivity activity = open();
		type(activity, "三国");
		activity.findViewById(R.id.iv_search).performClick();
		waitForTabs(activity, "游戏(3)", "礼包(4)");
		synchronized (ApiServer.class) { // the stand-in's gift search now fails
			// Done under the ApiServer class lock: reflection nulls the private gifts field of its
			// static data, so later gift searches fail.
			Object data = getStatic(ApiServer.class, "data");
			Field gifts = data.getClass().getDeclaredField("gifts");
			gifts.setAccessible(true);
			gifts.set(data, null);
		}
		openTab(activity, 1);
		final ZenvoNoListView gifts = results(activity, GiftAdapter.class);
		// Puts the list into its refreshing state first, so the wait below shows the failed
		// refresh ending it.
		gifts.setRefreshing(false);
		activity.onRefresh(gifts);
		waitUntil("the refresh to end", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !gifts.isRefreshing();
			}
		});
		// The gift title loses its count while the games keep theirs.
		assertEquals(Arrays.asList("游戏(3)", "礼包"), tabs(activity));
	}

	/**
	 * Text of a result list's state footer, such as the retry text after a failed load.
	 */
	private static String footer(SearchActivity activity, Class<?> adapter) {
		return ((TextView) results(activity, adapter).findViewById(R.id.state_text_view)).getText().toString();
	}
}
