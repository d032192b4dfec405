/*
 * Drives UpdateManager through MainTabActivity, whose launch asks ApiServer for the current
 * version and shows the update dialog when it is newer. updateDialog launches the activity and
 * waits until a dialog is showing. The tests then click update and wait for the success toast and
 * the install intent, including a download with no length and one over https. They also cover a
 * required update closed twice, and an equal version that must call noChange and open no dialog.
 * Server options are set before the launch because the check runs at launch.
 */
package com.zenvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import apistub.ApiServer;

import com.game.alarm.R;
import com.zenvono.app.AppUtil;
import com.zenvono.helper.main.MainTabActivity;

public class UpdateManagerTest extends AppTestBase {

	/**
	 * Set by updateDialog so the required-update test can check whether closing the dialog
	 * finishes the activity.
	 */
	private MainTabActivity main;

	private Dialog updateDialog() throws Exception {
		main = launch(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		waitUntil("the update dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getLatestDialog stays null until a dialog has been created, hence the null check
				// before isShowing.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aNewerVersionShowsItsNoticeAndTheUpdateDownloadsAndInstalls() throws Exception {
		ApiServer.setApkDelay(20);
		Dialog dialog = updateDialog();
		// The dialog shows the title, the server's notice and the update button, in layout order;
		// only visible, non-empty texts are counted.
		assertEquals(java.util.Arrays.asList("发现新版本", "1. 新增礼包搜索\n2. 修复已知问题", "更新"),
				visibleTexts(dialog.getWindow().getDecorView()));
		dialog.findViewById(R.id.btn_update).performClick();
		waitUntil("the update to download", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "下载成功".equals(latestToast());
			}
		});
		// After the download, the progress bar, the second child of the content area, must read
		// 100, and the text next to it must say 100%. The dialog must be closed, and the next
		// started intent must view game-center-2.apk in the download folder.
		ViewGroup content = (ViewGroup) dialog.findViewById(R.id.ll_update_content);
		assertEquals(100, ((ProgressBar) content.getChildAt(1)).getProgress());
		assertEquals("100%更新中", visibleTexts(content).get(1));
		assertFalse(dialog.isShowing());
		Intent install = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(AppUtil.getDownloadPath(), "game-center-2.apk")), install.getData());
	}

	@Test
	public void anUpdateSentWithoutItsLengthDownloadsAndInstalls() throws Exception {
		// The apk arrives without a length, so no total is known in advance, yet the download must
		// still finish and install.
		ApiServer.setApkChunked(true);
		updateDialog().findViewById(R.id.btn_update).performClick();
		waitForToast("下载成功");
		assertEquals(Intent.ACTION_VIEW, nextStartedActivity().getAction());
	}

	@Test
	public void anHttpsUpdateLinkDownloadsAndInstalls() throws Exception {
		// With an https update base, the download has to go over TLS and still finish.
		ApiServer.setUpdateBase("https://api.portal.example/");
		updateDialog().findViewById(R.id.btn_update).performClick();
		waitForToast("下载成功");
		assertEquals(Intent.ACTION_VIEW, nextStartedActivity().getAction());
	}

	@Test
	public void aRequiredUpdateClosesTheAppOnTheSecondClose() throws Exception {
		// With the update required, the first close only shows a warning toast and keeps both the
		// dialog and the activity. The second close dismisses the dialog and finishes
		// MainTabActivity.
		ApiServer.setMust(true);
		Dialog dialog = updateDialog();
		dialog.findViewById(R.id.iv_close).performClick();
		assertEquals("本次升级为功能性升级，再次点击退出应用。", latestToast());
		assertTrue(dialog.isShowing());
		assertFalse(main.isFinishing());
		dialog.findViewById(R.id.iv_close).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void anEqualVersionSaysNothing() throws Exception {
		// With the server reporting version 1, the callback must receive noChange. The null latest
		// dialog shows that the launch check opened no dialog either.
		ApiServer.setVersion(1);
		main = launch(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		final boolean[] unchanged = new boolean[1];
		UpdateManager.checkUpdate(main, new UpdateManager.UpdateCallback() {
			@Override
			public void update(String notice, String apkUrl, boolean must) {
			}

			@Override
			public void noChange() {
				unchanged[0] = true;
			}
		});
		waitUntil("the version check", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return unchanged[0];
			}
		});
		assertNull(ShadowDialog.getLatestDialog());
	}
}
