/*
 * Robolectric tests for the main screen's third tab, which lists coin games. openGainTab launches
 * MainTabActivity, clicks tab 2, waits until the gain fragment's view is shown, then takes its
 * pull-to-refresh list and waits on the count of the GainGameAdapter inside it. The fields main,
 * tab and list are set only by openGainTab and showGainTab, so every helper that reads them needs
 * openGainTab to have run first in the same test. The tests cover rows built from cached download
 * state, paging through the footer, pull-down refresh, a row opening details, the row button
 * queueing a download, sign-in posting through a WebView, login-gated share and coin pages, and
 * the offline retry views.
 */
package com.zenvono.helper.gain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import apistub.ApiServer;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.DataCache;
import com.zenvono.game.details.GameDetailsActivity;
import com.zenvono.helper.constants.Tables;
import com.zenvono.helper.db.DBOperatorHelper;
import com.zenvono.helper.entity.Game4DB;
import com.zenvono.helper.main.MainTabActivity;
import com.zenvono.member.LoginActivity;
import com.zenvono.member.MyCreditsActivity;
import com.zenvono.member.ShareFriendsActivity;
import com.zenvono.widget.ZenvoNoListView;

public class GainFragmentTest extends AppTestBase {

	/** Robolectric's WebView loads nothing and keeps no post; this one keeps what it was asked to post. */
	@Implements(WebView.class)
	public static class PostKeepingWebView extends ShadowWebView {
		/**
		 * Both stay null until the activity calls postUrl, and they keep only the last call.
		 */
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}
	}

	/**
	 * Null until openGainTab runs; showGainTab re-reads tab on each poll.
	 */
	private MainTabActivity main;
	private View tab;
	private ZenvoNoListView list;

	/** Starts the app's main screen, opens the gain tab and waits for the given number of coin games. */
	private void openGainTab(int rows) throws Exception {
		// Set before the launch so it is already in place for the requests made while the tab
		// loads its list.
		ApiServer.setVersion(1);
		main = launch(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		showGainTab();
		list = (ZenvoNoListView) tab.findViewById(R.id.page_listView);
		waitForRows(rows);
	}

	private void showGainTab() throws Exception {
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		waitUntil("the gain tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Looked up by tag on every poll, because the fragment and its view only exist
				// some time after the click, and the lookup gives null before that.
				Fragment gain = main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.GAIN);
				tab = gain == null ? null : gain.getView();
				return tab != null && tab.isShown();
			}
		});
	}

	private void waitForRows(final int rows) throws Exception {
		waitUntil(rows + " coin games", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wrapped adapter counts games only, so header and footer views never count;
				// the match is exact, so 10, then 11 after the next page, then 10 again after a
				// refresh.
				return adapter().getCount() == rows;
			}
		});
	}

	private GainGameAdapter adapter() {
		// The ListView's adapter is a HeaderViewListAdapter because the list has header and footer
		// views; the games adapter is the one it wraps.
		return (GainGameAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** The row on screen that shows game number i of the list. */
	private View row(int i) {
		// Only children attached to the ListView are searched, matched by the holder's data
		// position rather than the child index, so headers do not shift it; a row scrolled off or
		// not yet laid out throws.
		ListView lv = list.getRefreshableView();
		for (int c = 0; c < lv.getChildCount(); c++) {
			Object tag = lv.getChildAt(c).getTag();
			if (tag instanceof GainGameAdapter.ViewHolder && ((GainGameAdapter.ViewHolder) tag).position == i) {
				return lv.getChildAt(c);
			}
		}
		throw new AssertionError("row " + i + " not on screen");
	}

	/** The list's own footer (the pull-to-refresh footer comes after it). */
	private View footer() {
		ListView lv = list.getRefreshableView();
		// Scans back from the last adapter position because the pull-to-refresh footer is last;
		// the first view holding refresh_foot is the list's own footer.
		for (int i = lv.getAdapter().getCount() - 1;; i--) {
			// For footer positions HeaderViewListAdapter returns the footer view itself, so
			// clicking what is found clicks the view on screen.
			View foot = lv.getAdapter().getView(i, null, lv).findViewById(R.id.refresh_foot);
			if (foot != null) {
				return foot;
			}
		}
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pullDown(View view) {
		// Every event shares the down time t; each move's event time is t plus its y, so time
		// grows with the drag.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// 50 moves from y 110 to 600 in 10-pixel steps, a 490-pixel drag before the finger lifts
		// at t+700.
		for (int y = 110; y <= 600; y += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/**
	 * Saved on going offline and put back on going online; it is null before the first
	 * setOnline(false), so calls must start with false and then alternate.
	 */
	private NetworkInfo network;

	private void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) {
			// A second offline call in a row would save null and lose the real network.
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(online ? network : null);
	}

	@Test
	public void coinGamesShowWithCachedStatePageByPageAndRefresh() throws Exception {
		Game4DB paused = new Game4DB();
		paused.id = "104";
		paused.status = 2;
		paused.precent = 40;
		// Put in the cache before the tab opens so the adapter can find this state as it binds
		// rows; row 2 is then expected to show the resume label and progress 40.
		DataCache.games.put("104", paused);
		openGainTab(10);

		assertEquals("[下载, 三国战魂, 新玩家下载安装, +30, 群雄逐鹿的三国国战]", visibleTexts(row(0)).toString());
		assertEquals("继续", ((TextView) row(2).findViewById(R.id.btn)).getText().toString());
		assertEquals(40, ((ProgressBar) row(2).findViewById(R.id.progressbar)).getProgress());
		final ImageView icon = (ImageView) row(0).findViewById(R.id.icon);
		// Icons load after the rows bind, so the test polls until a loaded bitmap replaces the
		// placeholder.
		waitUntil("the game's icon", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return icon.getDrawable() instanceof BitmapDrawable;
			}
		});

		// The footer loads the next page, which adds one game, 124, at index 10.
		footer().performClick();
		waitForRows(11);
		assertEquals("124", adapter().getItem(10).id);

		// A pull-down reloads only the first page, so the count drops back to 10.
		pullDown(list);
		waitForRows(10);
	}

	@Test
	public void rowOpensDetailsAndItsButtonQueuesTheDownload() throws Exception {
		openGainTab(10);
		ListView lv = list.getRefreshableView();
		// performItemClick positions include header views, so data row 1 sits at header count plus
		// 1.
		int pos = lv.getHeaderViewsCount() + 1;
		lv.performItemClick(row(1), pos, lv.getAdapter().getItemId(pos));
		Intent details = nextStartedActivity();
		assertEquals(GameDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("102", details.getStringExtra("gameId"));

		row(0).findViewById(R.id.btn_group).performClick();
		// Checked right after the click with no wait, so the label must change while the click is
		// handled.
		assertEquals("队列中", ((TextView) row(0).findViewById(R.id.btn)).getText().toString());
		// Any value, even 0, means the game now has a row in tb_game.
		assertTrue(storedStatus("101") >= 0);
		// lets the download end here, so that it does not run on into the next test
		waitUntil("the download to end", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return storedStatus("101") == 3;
			}
		});
	}

	/** The download state the app keeps for the game, or -1 when it keeps none. */
	private int storedStatus(String id) {
		Cursor c = DBOperatorHelper.getInstance(app).query(Tables.Game.COLUMNS, "gm_id=?", new String[] { id });
		// Column 8 of Tables.Game.COLUMNS holds the status; only the first matching row is read,
		// and -1 means no row.
		int status = c.moveToFirst() ? c.getInt(8) : -1;
		c.close();
		return status;
	}

	@Test
	@Config(shadows = PostKeepingWebView.class)
	public void signInPostsTheUserIdToTheSignInPage() throws Exception {
		openGainTab(10);
		// With nobody logged in the sign tile opens login instead of the page.
		tab.findViewById(R.id.view_sign).performClick();
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		registeredUser("signer", "secret1");
		tab.findViewById(R.id.view_sign).performClick();
		Intent web = nextStartedActivity();
		assertEquals(GainWebActivity.class.getName(), web.getComponent().getClassName());
		// The started intent is launched by hand so that the activity builds its WebView and
		// posts.
		GainWebActivity page = launch(GainWebActivity.class, web);
		// Shadow.extract gives this test's shadow only because of the @Config above.
		PostKeepingWebView webView = Shadow.extract(page.findViewById(R.id.webview));
		assertEquals(GainWebActivity.WEB_URL, webView.postedUrl);
		assertTrue(new String(webView.postedData, "UTF-8").startsWith("p="));

		// The shadow loads nothing, so the recorded post is replayed over HTTP to check what the
		// server does with it.
		String html = post(webView.postedUrl, webView.postedData);
		assertTrue(html, html.contains("signer，签到成功！获得5金币"));
		assertEquals(5, ApiServer.coins("signer"));
	}

	private static String post(String url, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes the connection send the body as a POST.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			page.write(buf, 0, n);
		}
		in.close();
		return page.toString("UTF-8");
	}

	@Test
	public void shareOpensAndMyCoinsNeedsLoginThenMovesToTheMemberTab() throws Exception {
		openGainTab(10);
		tab.findViewById(R.id.view_share).performClick();
		assertEquals(ShareFriendsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.view_coin).performClick();
		Intent login = nextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login is started for a result, with request code 99.
		assertEquals(99, shadowOf(main).getNextStartedActivityForResult().requestCode);

		registeredUser("coiner", "secret1");
		// Handing main a successful login result is what moves it to the member tab.
		shadowOf(main).receiveResult(login, LoginActivity.CODE_SUCCESS, null);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(MainTabActivity.MINE, tabs.getCurrentTabTag());

		// Reopened so tab points at the gain fragment's current view before its tile is clicked
		// again.
		showGainTab();
		tab.findViewById(R.id.view_coin).performClick();
		assertEquals(MyCreditsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkTheListOffersRetryAndTheFooterReloads() throws Exception {
		// Offline before launch, so the first load fails and openGainTab waits for 0 rows.
		setOnline(false);
		openGainTab(0);
		final View noNet = tab.findViewById(R.id.no_net);
		waitUntil("the no-network view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return noNet.isShown();
			}
		});
		setOnline(true);
		noNet.performClick();
		waitForRows(10);

		setOnline(false);
		// Offline again, the next-page request fails and the footer's text turns into a reload
		// offer.
		footer().performClick();
		final TextView state = (TextView) footer().findViewById(R.id.state_text_view);
		waitUntil("the footer's reload offer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "加载失败，点击重试".equals(state.getText().toString());
			}
		});
		setOnline(true);
		// Back online, the same footer click loads page 2 and adds the 11th game.
		footer().performClick();
		waitForRows(11);
	}
}
