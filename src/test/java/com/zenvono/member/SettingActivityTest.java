/*
 * Drives the settings screen through its entries, the update check, cache clearing and logout.
 * Each test launches SettingActivity through AppTestBase.launch and reads what it started from
 * Robolectric's shadow. Work that finishes later, such as the update request or the cached avatar,
 * is awaited with waitUntil.
 */
package com.zenvono.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import com.game.alarm.R;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zenvono.AppTestBase;
import com.zenvono.helper.main.MainTabActivity;
import com.zenvono.helper.mine.DownloadActivity;
import com.zenvono.helper.user.UserCore;

import apistub.ApiServer;

public class SettingActivityTest extends AppTestBase {

	private SettingActivity settings() {
		return launch(SettingActivity.class, new Intent(app, SettingActivity.class));
	}

	@Test
	public void theEntriesOpenTheirScreensAndAboutShowsNameAndVersion() throws Exception {
		SettingActivity settings = settings();
		int[] entries = { R.id.tv_download_manager, R.id.tv_share_friend, R.id.tv_feed_back, R.id.tv_about };
		Class<?>[] screens = { DownloadActivity.class, ShareFriendsActivity.class, FeedBackActivity.class, AboutActivity.class };
		Intent started = null;
		// entries and screens are parallel arrays, so click i must start screens[i].
		// getNextStartedActivity takes intents off a queue, so each click is checked before the
		// next one. After the loop, started holds the intent from the last click, the About
		// screen.
		for (int i = 0; i < entries.length; i++) {
			settings.findViewById(entries[i]).performClick();
			started = shadowOf(settings).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		// About is launched from the intent that settings actually produced, so any extras it
		// carries reach the screen.
		AboutActivity about = launch(AboutActivity.class, started);
		// visibleTexts returns the texts in view order, so this pins both the strings and their
		// order on screen.
		assertEquals(Arrays.asList("返回", "关于", "星游助手", "版本", "1.0"), visibleTexts(about.getWindow().getDecorView()));
	}

	@Test
	public void updateCheckShowsTheNoticeInTheDialogOrSaysItIsNewest() throws Exception {
		SettingActivity settings = settings();
		settings.findViewById(R.id.tv_app_updata).performClick();
		waitUntil("the update dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("检测到助手有新版", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		// The notes are expected in one TextView at index 0 of ll_update_content, with the whole
		// two-line notice in that single view rather than one view per line.
		TextView notice = (TextView) ((LinearLayout) dialog.findViewById(R.id.ll_update_content)).getChildAt(0);
		assertEquals("1. 新增礼包搜索\n2. 修复已知问题", notice.getText().toString());
		assertEquals(settings.getResources().getColor(R.color.child_title2), notice.getCurrentTextColor());
		assertEquals("更新", ((Button) dialog.findViewById(R.id.btn_update)).getText().toString());
		dialog.findViewById(R.id.iv_close).performClick();
		assertFalse(dialog.isShowing());

		// With the server reporting version 1, which matches the 1.0 the About screen shows, the
		// same click must end in the newest-version toast instead of a dialog.
		ApiServer.setVersion(1);
		settings.findViewById(R.id.tv_app_updata).performClick();
		waitUntil("the newest-version toast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已是最新版本".equals(latestToast());
			}
		});
	}

	@Test
	public void clearingTheCacheEmptiesThePictureFolder() throws Exception {
		registeredUser("rex", "pw13");
		// Opening the profile loads the avatar into the image cache folder. Without this step the
		// clean step would have nothing to remove.
		launch(ProfileActivity.class, new Intent(app, ProfileActivity.class));
		final File cache = StorageUtils.getOwnCacheDirectory(app, "Android/data/" + app.getPackageName() + "/files/cache/image");
		waitUntil("the avatar in the picture cache", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cache.list() != null && cache.list().length > 0;
			}
		});

		settings().findViewById(R.id.tv_clean_cache).performClick();
		// Cleaning removes the folder itself, not only its files, so exists() is false.
		assertFalse(cache.exists());
		assertEquals("缓存清除完毕", latestToast());
	}

	@Test
	public void logoutAsksForLoginAndGivingUpLeavesTheMemberTab() throws Exception {
		registeredUser("rex", "pw13");
		MainTabActivity main = MemberFragmentTest.memberTab(new Intent(app, MainTabActivity.class)).get();
		main.findViewById(R.id.user_setting).performClick();
		// Settings is opened for a result. Its intent is taken from the for-result queue, used to
		// launch SettingActivity, and reused later to answer main.
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		SettingActivity settings = launch(SettingActivity.class, opened.intent);
		assertEquals("登出 ( rex )", ((Button) settings.findViewById(R.id.un_regist)).getText().toString());

		settings.findViewById(R.id.un_regist).performClick();
		assertFalse(UserCore.getInstance().hasUserInfo(app));
		ShadowActivity.IntentForResult login = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Giving up on login (CODE_FAIL) must finish settings and pass the same code on as its own
		// result.
		shadowOf(settings).receiveResult(login.intent, LoginActivity.CODE_FAIL, null);
		assertTrue(settings.isFinishing());
		assertEquals(LoginActivity.CODE_FAIL, shadowOf(settings).getResultCode());

		// The result is handed to main with the original request intent. Idling the main looper
		// runs any posted tab change before currentTab is read.
		shadowOf(main).receiveResult(opened.intent, LoginActivity.CODE_FAIL, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainTabActivity.GAME, MemberFragmentTest.currentTab(main));
	}
}
