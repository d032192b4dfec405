/*
 * Tests the download manager screen using DownloadTestBase helpers (row, mainTab, clickButton,
 * stored, visibleTexts). In the first test, a download started from the main tab is followed
 * through running, paused, queued, finished and install. ApiServer.setApkDelay sets how fast it
 * runs. In the second test, stored tasks are removed with a checkbox plus the delete icon, and
 * through the long-press menu, where cancel leaves the task in place. rowShows builds the
 * waitUntil conditions that find a row by title and match its status text.
 */
package com.zenvono.helper.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import apistub.ApiServer;

import com.game.alarm.R;
import com.zenvono.app.AppUtil;
import com.zenvono.helper.db.DBOperatorHelper;
import com.zenvono.helper.download.DownloadTestBase;
import com.zenvono.helper.entity.Game4DB;
import com.zenvono.helper.main.MainTabActivity;

public class DownloadActivityTest extends DownloadTestBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * A missing row counts as false, so the wait also covers the row not existing yet.
	 * String.matches must match the whole status text, so "\\d+ KB / S" accepts "35 KB / S" but
	 * not "35 KB / S left".
	 */
	private static Callable<Boolean> rowShows(final DownloadActivity screen, final String title, final String status) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View row = row(screen.getWindow().getDecorView(), title);
				return row != null && text(row, R.id.tv_status).matches(status);
			}
		};
	}

	@Test
	public void theDownloadScreenFollowsADownloadAndItsButtonActsOnTheState() throws Exception {
		// A nonzero delay keeps the download running long enough for its running state to be
		// observed.
		ApiServer.setApkDelay(100);
		final DownloadActivity screen = launch(DownloadActivity.class, new Intent(app, DownloadActivity.class));
		MainTabActivity main = mainTab();
		clickButton(main, "三国战魂");
		// While running, the status shows a speed such as "35 KB / S".
		waitUntil("the running download on the download screen", rowShows(screen, "三国战魂", "\\d+ KB / S"));
		View row = row(screen.getWindow().getDecorView(), "三国战魂");
		assertEquals("暂停", text(row, R.id.tv_download_status));
		assertTrue(text(row, R.id.tv_precent).matches("\\d+%"));
		// For example "3 M / 12.5 M": whole megabytes done over a size that may carry decimals.
		assertTrue(text(row, R.id.tv_offset).matches("\\d+ M / [\\d.]+ M"));
		// The task count covers running downloads: 1 here, 0 once paused.
		assertEquals("下载任务(1)", text(screen.getWindow().getDecorView(), R.id.tv_total_task));

		// A row click toggles the download, and on a finished download it installs.
		row.performClick();
		waitUntil("the paused download", rowShows(screen, "三国战魂", "已暂停"));
		row = row(screen.getWindow().getDecorView(), "三国战魂");
		assertEquals("继续", text(row, R.id.tv_download_status));
		assertEquals("下载任务(0)", text(screen.getWindow().getDecorView(), R.id.tv_total_task));

		// Removing the delay lets the resumed download finish quickly.
		ApiServer.setApkDelay(0);
		row.performClick();
		// The label reads "队列中" right after the click, before any wait, while the download is
		// still queued.
		assertEquals("队列中", text(row, R.id.tv_download_status));
		waitUntil("the finished download", rowShows(screen, "三国战魂", "等待安装"));
		row = row(screen.getWindow().getDecorView(), "三国战魂");
		assertEquals("安装", text(row, R.id.tv_download_status));
		// Consumes the activity started when the download finished, so the next call returns the
		// one from the row click.
		nextStartedActivity();
		row.performClick();
		Intent install = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install target is the file named by the game id "101" inside the download path.
		assertEquals(Uri.fromFile(new File(AppUtil.getDownloadPath(), "101")), install.getData());
	}

	@Test
	public void checkedTasksAreDeletedAndTheLongPressMenuDeletesOrCancels() throws Exception {
		for (String[] g : new String[][] { { "101", "三国战魂" }, { "102", "仙侠奇缘" } }) {
			Game4DB game = new Game4DB();
			game.id = g[0];
			game.title = g[1];
			game.androiddownload = "http://dl.stubcdn.example/apk/" + g[0] + ".apk";
			// Both tasks are stored directly, without a network download. The screen lists them as
			// "已暂停".
			DBOperatorHelper.getInstance(app).insert(game, null, 2, 0, 0, true);
		}
		final DownloadActivity screen = launch(DownloadActivity.class, new Intent(app, DownloadActivity.class));
		// Waiting on the second title is used as the sign that both stored rows are listed.
		waitUntil("both stored tasks", rowShows(screen, "仙侠奇缘", "已暂停"));
		final View decor = screen.getWindow().getDecorView();
		// Checking the box only marks the row. The delete icon then removes every checked task.
		row(decor, "三国战魂").findViewById(R.id.checkBox).performClick();
		decor.findViewById(R.id.iv_del).performClick();
		waitUntil("the checked task gone", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(decor, "三国战魂") == null;
			}
		});
		// stored returns null once the task's database row is gone, not just its list row.
		assertNull(stored("101"));
		assertNotNull(row(decor, "仙侠奇缘"));

		assertTrue(row(decor, "仙侠奇缘").performLongClick());
		// The long-press menu is a PopupWindow, read back through the application shadow.
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The menu shows exactly two texts, delete and cancel, in that order.
		assertEquals(Arrays.asList("删除", "取消"), visibleTexts(menu.getContentView()));
		menu.getContentView().findViewById(R.id.cancel).performClick();
		assertFalse(menu.isShowing());
		// Cancel closes the menu without touching the stored task.
		assertNotNull(stored("102"));

		row(decor, "仙侠奇缘").performLongClick();
		menu = shadowOf(app).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.delete).performClick();
		assertFalse(menu.isShowing());
		waitUntil("the task deleted from the menu", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(decor, "仙侠奇缘") == null;
			}
		});
		assertNull(stored("102"));
	}
}
