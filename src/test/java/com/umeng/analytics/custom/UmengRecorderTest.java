/*
 * Checks what the app reports to MobclickAgent, which keeps a list of event ids and a list of page
 * calls that clear() empties. The first test walks from splash to the main tabs. It expects, in
 * order, one event per recommended page, paged-to page and tab shown, all prefixed login_out while
 * nobody is logged in, plus one resume and one pause per activity. The second test expects a
 * registered user's launch events to carry login_in instead.
 */
package com.umeng.analytics.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import com.game.alarm.R;
import com.umeng.analytics.MobclickAgent;
import com.zenvono.AppTestBase;
import com.zenvono.app.SplashActivity;
import com.zenvono.helper.main.MainTabActivity;

public class UmengRecorderTest extends AppTestBase {

	@Test
	public void tabEventsAndScreenResumesAndPausesReachUmeng() {
		MobclickAgent.clear();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// Pausing splash before the main tabs are built keeps the page calls in strict resume,
		// pause order for each activity in turn.
		splash.pause();
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup();
		MainTabActivity main = tabs.get();
		TabWidget tabWidget = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
		// Launch alone records the two recommend events, as the second test shows. Moving the game
		// pager and then the gift pager to their second page adds one event each, and the third
		// tab adds one more. The expected list has five entries, so the clicks onto tab 1 and back
		// to tab 0 must add none.
		pager(main, MainTabActivity.GAME).setCurrentItem(1);
		tabWidget.getChildTabViewAt(1).performClick();
		// Tab clicks post their fragment work to the main looper, and idling runs it before the
		// next pager lookup or click.
		shadowOf(Looper.getMainLooper()).idle();
		pager(main, MainTabActivity.GIFT).setCurrentItem(1);
		tabWidget.getChildTabViewAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tabWidget.getChildTabViewAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tabs.pause();

		assertEquals(Arrays.asList("login_out_game_recommend", "login_out_gift_recommend", "login_out_game_newest",
				"login_out_gift_weed", "login_out_tab_gain"), MobclickAgent.getEvents());
		assertEquals(Arrays.asList("onResume " + SplashActivity.class.getName(), "onPause " + SplashActivity.class.getName(),
				"onResume " + MainTabActivity.class.getName(), "onPause " + MainTabActivity.class.getName()),
				MobclickAgent.getPageCalls());
	}

	/**
	 * Finds a tab's fragment by the tab constant used as its tag, then the ViewPager in its view.
	 * The fragment must already have a view, or getView() returns null and the lookup throws.
	 */
	private static ViewPager pager(MainTabActivity main, String tab) {
		return (ViewPager) main.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.pager);
	}

	@Test
	public void aLoggedInUsersEventsCarryTheLoginPrefix() {
		// Registering first makes the app start logged in, which switches the event prefix.
		registeredUser("umeng1", "pass123");
		MobclickAgent.clear();
		launch(MainTabActivity.class, new Intent());
		assertEquals(Arrays.asList("login_in_game_recommend", "login_in_gift_recommend"), MobclickAgent.getEvents());
	}
}
