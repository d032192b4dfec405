package com.zenvono.game.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.helper.main.MainTabActivity;
import com.zenvono.widget.PullToRefreshListener;
import com.zenvono.widget.ZenvoNoListView;

/** Helpers for the game tab's tests: its pages, their lists, their footers, the network. */
public abstract class GameTabCase extends AppTestBase {
	private NetworkInfo network;
	private MainTabActivity main;

	/** Taps the game tab's title at the position (starting the main screen first); gives that page. */
	protected Fragment gamePage(int position) {
		if (main == null) {
			main = launch(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		}
		View game = main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.GAME).getView();
		ViewGroup titles = (ViewGroup) ((ViewGroup) game.findViewById(R.id.indicator)).getChildAt(0);
		titles.getChildAt(position).performClick();
		return page(game.findViewById(R.id.pager), position);
	}

	/** The fragment a pager of fragments shows at the position. */
	protected static Fragment page(View pager, int position) {
		ViewPager p = (ViewPager) pager;
		return (Fragment) p.getAdapter().instantiateItem(p, position);
	}

	protected static ZenvoNoListView list(View root) {
		return (ZenvoNoListView) root.findViewById(R.id.page_listView);
	}

	/** The list's own rows, beyond header and footer. */
	protected static int rows(ZenvoNoListView list) {
		ListView lv = list.getRefreshableView();
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	protected static void waitRows(final ZenvoNoListView list, final int count) throws Exception {
		waitUntil(count + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == count && !list.isRefreshing();
			}
		});
	}

	/** The texts of the row at the position (0 = the first row after the header). */
	protected static java.util.List<String> rowTexts(ZenvoNoListView list, int position) {
		ListView lv = list.getRefreshableView();
		int at = lv.getHeaderViewsCount() + position;
		return visibleTexts(lv.getAdapter().getView(at, null, lv));
	}

	/** What the list does when a pull is let go: it shows the refreshing state and tells the screen. */
	protected static void pullToRefresh(ZenvoNoListView list, Fragment screen) {
		list.setRefreshing(false);
		((PullToRefreshListener) screen).onRefresh(list);
	}

	protected static View footer(ZenvoNoListView list) {
		return list.findViewById(R.id.refresh_foot);
	}

	protected static String footerText(ZenvoNoListView list) {
		return ((TextView) list.findViewById(R.id.state_text_view)).getText().toString();
	}

	protected static void waitForRetryFooter(final ZenvoNoListView list) throws Exception {
		waitUntil("the footer to offer a retry", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return footerText(list).equals("加载失败，点击重试");
			}
		});
	}

	/** Scrolls to the last row and lets the list come to rest there, as a fling to the end does. */
	protected static void scrollToEnd(ZenvoNoListView list) {
		ListView lv = list.getRefreshableView();
		list.onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
		list.onScrollStateChanged(lv, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	protected void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(online ? network : null);
	}
}
