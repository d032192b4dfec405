/*
 * Tests MainTabActivity's member tab with a stored user. It shows the user's name and avatar.
 * Logout clears the user and asks for login, and giving up the login returns to the game tab. Each
 * entry opens its own screen. memberTab and currentTab are package-level helpers that
 * MyCreditsActivityTest also uses.
 */
package com.zenvono.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.helper.main.MainTabActivity;
import com.zenvono.helper.mine.DownloadActivity;
import com.zenvono.helper.user.UserCore;

public class MemberFragmentTest extends AppTestBase {

	/** MainTabActivity with its member tab chosen by a click on the tab's indicator. */
	static ActivityController<MainTabActivity> memberTab(Intent intent) {
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
		((TabHost) controller.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		// Runs the work posted by the tab click before the caller reads views.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static String currentTab(Activity main) {
		return ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag();
	}

	@Test
	public void theMemberTabShowsTheStoredUser() throws Exception {
		registeredUser("ivy", "pw7");
		final MainTabActivity main = memberTab(new Intent(app, MainTabActivity.class)).get();
		assertEquals(MainTabActivity.MINE, currentTab(main));
		// visibleTexts lists the shown texts under fit_bg: the settings label, then the name
		// twice.
		assertEquals(Arrays.asList("设置", "ivy", "ivy"), visibleTexts(main.findViewById(R.id.fit_bg)));
		waitUntil("the avatar", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The avatar arrives later. A BitmapDrawable in the view means the image has been
				// set.
				return ((ImageView) main.findViewById(R.id.user_icon)).getDrawable() instanceof BitmapDrawable;
			}
		});
	}

	@Test
	public void logoutClearsTheUserAsksForLoginAndGivingUpGoesToTheGameTab() throws Exception {
		registeredUser("ivy", "pw7");
		MainTabActivity main = memberTab(new Intent(app, MainTabActivity.class)).get();
		main.findViewById(R.id.un_regist).performClick();
		// Logout clears the stored user before any login screen answers.
		assertFalse(UserCore.getInstance().hasUserInfo(app));
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

		// Answering CODE_FAIL stands for the user giving up the login.
		shadowOf(main).receiveResult(login.intent, LoginActivity.CODE_FAIL, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainTabActivity.GAME, currentTab(main));
	}

	@Test
	public void theEntriesOpenTheirScreens() throws Exception {
		registeredUser("ivy", "pw7");
		MainTabActivity main = memberTab(new Intent(app, MainTabActivity.class)).get();
		int[] entries = { R.id.info_profile, R.id.info_dl, R.id.info_gift, R.id.info_focus, R.id.info_mess };
		Class<?>[] screens = { ProfileActivity.class, DownloadActivity.class, MyGiftActivity.class,
				UserFocusActivity.class, UserMsgActivity.class };
		// entries and screens are paired by index. Each click starts one activity, which
		// getNextStartedActivity consumes in turn.
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
