/*
 * Checks the game tab's first page. It covers the banner header, which turns by itself and opens
 * game details or a web page, and the game list's paging by scroll, footer and refresh. It also
 * covers row taps, the offline empty view and how a drag starting on the banner moves the list.
 * banner finds the HeadFlowView among the list's headers, and shownPicture finds the banner page
 * whose tag is a given picture index. waitCaption waits for the caption to read a given text.
 */
package com.zenvono.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

import com.game.alarm.R;
import com.zenvono.game.GameWebActivity;
import com.zenvono.game.details.GameDetailsActivity;
import com.zenvono.widget.ZenvoNoListView;

public class MainChildFragmentTest extends GameTabCase {

	@Test
	public void bannerAdvancesByItselfAndOpensGameOrPage() throws Exception {
		ZenvoNoListView list = list(gamePage(0).getView());
		waitRows(list, 25);
		View banner = banner(list.getRefreshableView());
		waitCaption(banner, "三国战魂 新版本烽火连城上线");
		View rect = banner.findViewById(R.id.imageViewCanvasRect);
		// Reads the indicator's private size and pos fields by reflection; at the first caption
		// they hold 4 and 3.
		assertEquals(Arrays.asList(4, 3), Arrays.asList(getField(rect, "size"), getField(rect, "pos")));
		shownPicture(banner, 0).performClick();
		Intent details = nextStartedActivity();
		assertEquals(GameDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("101", details.getStringExtra("gameId"));

		// Nothing is touched before this wait, so the caption can only change through the banner's
		// own turning.
		waitCaption(banner, "开心消除乐 周末双倍积分");
		assertEquals(2, getField(rect, "pos"));
		waitCaption(banner, "年度手游盘点");
		shownPicture(banner, 2).performClick();
		Intent web = nextStartedActivity();
		assertEquals(GameWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.stubgames.example/news/301.html", web.getStringExtra("url"));
	}

	@Test
	public void gameListPagesRefreshesAndOpensARow() throws Exception {
		Fragment page = gamePage(0);
		ZenvoNoListView list = list(page.getView());
		waitRows(list, 25);
		assertEquals(Arrays.asList("下载", "三国战魂", "52310次下载", "48.5 MB", "群雄逐鹿的三国国战"), rowTexts(list, 0));
		assertEquals(Arrays.asList("点击加载更多"), visibleTexts(footer(list)));
		// Scrolling to the last row and resting there loads the next page, so 25 rows become 26
		// with the new game at index 25. The refresh below goes back to 25, and the footer brings
		// the same 26th row again.
		scrollToEnd(list);
		waitRows(list, 26);
		assertEquals("狂飙赛车手", rowTexts(list, 25).get(1));

		pullToRefresh(list, page);
		waitRows(list, 25);
		footer(list).performClick();
		waitRows(list, 26);

		ListView lv = list.getRefreshableView();
		int second = lv.getHeaderViewsCount() + 1;
		lv.performItemClick(null, second, lv.getAdapter().getItemId(second));
		Intent details = nextStartedActivity();
		assertEquals(GameDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("102", details.getStringExtra("gameId"));
	}

	@Test
	public void withoutNetworkItOffersAReloadAndAFailedPageStepsTheOffsetBack() throws Exception {
		setOnline(false);
		MainChildFragment page = (MainChildFragment) gamePage(0);
		final ZenvoNoListView list = list(page.getView());
		final View empty = page.getEmptyView();
		waitUntil("the no-network view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return visibleTexts(empty).equals(Arrays.asList("网络不可用，点击重试"));
			}
		});
		assertEquals("加载失败，点击重试", footerText(list));
		setOnline(true);
		empty.findViewById(R.id.no_net).performClick();
		waitRows(list, 25);

		setOnline(false);
		footer(list).performClick();
		waitForRetryFooter(list);
		// The failed footer load leaves the 25 rows untouched. The retry then yields the same 26th
		// game as a plain load, so the failed page did not move the offset on.
		assertEquals(25, rows(list));
		setOnline(true);
		footer(list).performClick();
		waitRows(list, 26);
		assertEquals("狂飙赛车手", rowTexts(list, 25).get(1));
	}

	@Test
	public void aBannerLinkWithASpaceStillOpensItsPage() throws Exception {
		ZenvoNoListView list = list(gamePage(0).getView());
		waitRows(list, 25);
		View banner = banner(list.getRefreshableView());
		waitCaption(banner, "三国战魂 新版本烽火连城上线");
		// This link, with its space, is put straight into banner item 1, and the click must pass
		// it to the web page unchanged.
		String link = "http://www.stubgames.example/news/301.html?from=new year";
		((HeaderViewPagerAdapter) ((HeaderFlowViewPager) banner.findViewById(R.id.pager)).getAdapter()).getList().get(1).linked = link;
		shownPicture(banner, 1).performClick();
		assertEquals(link, nextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void aDragFromTheBannerPullsTheListFromWhereTheFingerWentDown() throws Exception {
		ZenvoNoListView list = list(gamePage(0).getView());
		waitRows(list, 25);
		HeaderFlowViewPager pager = (HeaderFlowViewPager) banner(list.getRefreshableView()).findViewById(R.id.pager);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0);
		pager.onInterceptTouchEvent(down);
		down.recycle(); // as the framework does once an event is dispatched
		// The finger goes down at y 100, the move to 180 passes through interception and the move
		// to 200 through onTouchEvent. That 100-pixel drag must leave the list at scrollY -50,
		// even though the down event was recycled before the moves arrived.
		pager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 180, 0));
		pager.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
		assertEquals(-50, list.getScrollY());
	}

	private static void waitCaption(final View banner, final String caption) throws Exception {
		waitUntil("the banner caption " + caption, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) banner.findViewById(R.id.flow_bottom_text)).getText().toString().equals(caption);
			}
		});
	}

	private static View banner(ListView lv) {
		for (int i = 0; i < lv.getHeaderViewsCount(); i++) {
			// With header views the list's adapter is a HeaderViewListAdapter, which returns the
			// header view itself for a header position, so the second call gives the same banner.
			if (lv.getAdapter().getView(i, null, lv) instanceof HeadFlowView) {
				return lv.getAdapter().getView(i, null, lv);
			}
		}
		throw new AssertionError("no banner");
	}

	/** The banner's page that shows the picture at the index. */
	private static View shownPicture(View banner, int index) {
		HeaderFlowViewPager pager = (HeaderFlowViewPager) banner.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Integer.valueOf(index).equals copes with pages whose tag is null or not an Integer.
			if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag())) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shows picture " + index);
	}
}
