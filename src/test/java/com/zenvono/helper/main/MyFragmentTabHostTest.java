/*
 * Tests that choosing the member tab with no stored user starts LoginActivity for a result.
 * MainTabActivity's handling of that result then selects the MINE tab on CODE_SUCCESS or the GAME
 * tab on CODE_FAIL. chooseMemberTab sets the shared controller and tabs fields that the tests read
 * afterwards, so each of those tests calls it first. A separate test adds a download while a
 * ChildFragment badge page without a download icon is showing, and checks that the page is still
 * resumed.
 */
package com.zenvono.helper.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.app.ChildFragment;
import com.zenvono.helper.db.DBOperatorHelper;
import com.zenvono.helper.entity.Game4DB;
import com.zenvono.member.LoginActivity;

/** The member tab is behind login: the tab host asks for it, MainTabActivity answers the result. */
public class MyFragmentTabHostTest extends AppTestBase {

	/**
	 * Set by chooseMemberTab. Later lifecycle calls and result delivery go through it.
	 */
	private ActivityController<MainTabActivity> controller;
	private TabHost tabs;

	/**
	 * Returns the captured login request, so the caller can answer it with receiveResult.
	 */
	private ShadowActivity.IntentForResult chooseMemberTab() {
		controller = Robolectric.buildActivity(MainTabActivity.class, new Intent(app, MainTabActivity.class)).setup();
		tabs = (TabHost) controller.get().findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(MyFragmentTabHost.TAB_MEMBER).performClick();
		// Idling the main looper runs work posted by the tab click, before the started activity is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult login = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login request is tied to CODE_USER_STATUS, the code MainTabActivity's result
		// handling receives.
		assertEquals(LoginActivity.CODE_USER_STATUS, login.requestCode);
		return login;
	}

	@Test
	public void theMemberTabWithoutAUserAsksForLoginAndShowsTheUserAfterIt() throws Exception {
		ShadowActivity.IntentForResult login = chooseMemberTab();
		// The user is stored before the result arrives, so the member page has a name to show once
		// resumed.
		registeredUser("zoe", "pw6");
		// Pause, then deliver the result, then resume: the same order an activity sees when
		// returning from another one.
		controller.pause();
		shadowOf(controller.get()).receiveResult(login.intent, LoginActivity.CODE_SUCCESS, null);
		controller.resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(MainTabActivity.MINE, tabs.getCurrentTabTag());
		assertEquals("zoe", ((TextView) controller.get().findViewById(R.id.user_name)).getText().toString());
		// After a successful login, no second login request is queued.
		assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
	}

	@Test
	public void loginGivenUpGoesBackToTheGameTab() throws Exception {
		ShadowActivity.IntentForResult login = chooseMemberTab();
		shadowOf(controller.get()).receiveResult(login.intent, LoginActivity.CODE_FAIL, null);
		assertEquals(MainTabActivity.GAME, tabs.getCurrentTabTag());
	}

	/** A page with the download badge whose view has no download icon. */
	public static class NoIconPage extends ChildFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// initBadgeView is called before super.onCreate, in this order.
			initBadgeView();
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The parent passed to super is a new, empty FrameLayout rather than the real
			// container.
			return super.onCreateView(inflater, new FrameLayout(getActivity()), savedInstanceState);
		}
	}

	@Test
	public void aBadgePageWithoutTheIconOutlivesADownloadAdded() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NoIconPage page = new NoIconPage();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		// Runs the add at once, so the page is attached and resumed before the download row is
		// inserted.
		activity.getSupportFragmentManager().executePendingTransactions();
		Game4DB game = new Game4DB();
		game.id = "101";
		game.title = "三国战魂";
		// This insert is the added download. Idling the looper below runs whatever work it posts.
		DBOperatorHelper.getInstance(app).insert(game, null, 0, 0, 0, true);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The page still being resumed after that work is the pass condition.
		assertTrue(page.isResumed());
	}
}
