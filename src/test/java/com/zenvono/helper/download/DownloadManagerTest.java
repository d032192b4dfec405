/*
 * Drives DownloadManager through the main tabs' game list and directly through addTask. The
 * DownloadTestBase helpers click a game's button, read its label and wait on the status stored for
 * a game id. Here a stored status of 3 goes with the install label after a finished download, and
 * 2 with the continue label after a pause or failure. Status 7 goes with the waiting label of a
 * queued task. setApkDelay is raised where a download must be caught midway, and set to 0 to let
 * it finish.
 */
package com.zenvono.helper.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import apistub.ApiServer;

import com.zenvono.app.AppUtil;
import com.zenvono.helper.db.DBOperatorHelper;
import com.zenvono.helper.entity.Game4DB;
import com.zenvono.helper.main.MainTabActivity;

public class DownloadManagerTest extends DownloadTestBase {
	private static final String APK = "http://dl.stubcdn.example/apk/com.stubgames.sanguozhanhun.apk";

	@Test
	public void aGameDownloadsFromTheListToCompletionShowingItsProgress() throws Exception {
		ApiServer.setApkDelay(60);
		final MainTabActivity main = mainTab();
		assertEquals("下载", label(main, "三国战魂"));
		clickButton(main, "三国战魂");
		// The label turns to queued as soon as the click is handled, before any bytes arrive.
		assertEquals("队列中", label(main, "三国战魂"));
		waitUntil("progress on the list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return label(main, "三国战魂").matches("\\d+%");
			}
		});
		waitForLabel(main, "三国战魂", "安装");
		Game4DB game = stored("101");
		assertEquals(3, game.status);
		assertEquals("com.stubgames.sanguozhanhun", game.packageName);
		// A finished download is stored with its package name and written to a file named by the
		// game id in the download folder.
		assertTrue(new File(AppUtil.getDownloadPath(), "101").isFile());
	}

	@Test
	public void aFailedDownloadEndsWithItsProgressResetAndCanBeTriedAgain() throws Exception {
		final Game4DB game = new Game4DB();
		game.id = "901";
		game.title = "坏链接";
		game.androiddownload = "http://dl.stubcdn.example/apk/no.such.game.apk";
		assertTrue(DownloadManager.getInstance(app).addTask(game));
		waitForStatus("901", 2);
		assertEquals(0, stored("901").offset);
		waitForRetryTaken(game);
	}

	@Test
	public void aPausedDownloadResumesAtItsOffset() throws Exception {
		ApiServer.setApkDelay(100);
		final MainTabActivity main = mainTab();
		clickButton(main, "三国战魂");
		waitUntil("some bytes downloaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return label(main, "三国战魂").matches("[1-9]\\d*%");
			}
		});
		clickButton(main, "三国战魂");
		waitForStatus("101", 2);
		waitForLabel(main, "三国战魂", "继续");
		int offset = stored("101").offset;
		File file = new File(AppUtil.getDownloadPath(), "101");
		// A pause leaves some bytes on disk: at least the stored offset and fewer than the full
		// 262885.
		assertTrue(offset > 0 && file.length() >= offset && file.length() < 262885);

		ApiServer.setApkDelay(0);
		clickButton(main, "三国战魂");
		assertEquals("队列中", label(main, "三国战魂"));
		waitForStatus("101", 3);
		assertEquals("com.stubgames.sanguozhanhun", stored("101").packageName);
		// The resume ends with the full 262885 bytes in that same file.
		assertEquals(262885, file.length());
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void aThirdDownloadWaitsInTheQueueAndCanBeCancelled() throws Exception {
		ApiServer.setApkDelay(100);
		MainTabActivity main = mainTab();
		clickButton(main, "三国战魂");
		clickButton(main, "仙侠奇缘");
		clickButton(main, "武侠江湖");
		// With two downloads running, the third is stored as waiting at once.
		assertEquals(7, stored("103").status);
		waitForLabel(main, "武侠江湖", "等待");
		clickButton(main, "武侠江湖");
		waitForLabel(main, "武侠江湖", "继续");
		ApiServer.setApkDelay(0);
		waitForStatus("101", 3);
		waitForStatus("102", 3);
		assertEquals(2, stored("103").status);
		// Cancelling the waiting task keeps it paused after the other two finish, and no file is
		// made for it.
		assertFalse(new File(AppUtil.getDownloadPath(), "103").exists());
	}

	@Test
	public void noDownloadWithoutNetworkStorageOrOffWifiWhenWifiOnly() throws Exception {
		MainTabActivity main = mainTab();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		clickButton(main, "三国战魂");
		// The first refusal leaves the label at download. So do the next two: unmounted storage,
		// then the wifi-only setting on a mobile network, which stores no row at all.
		assertEquals("下载", label(main, "三国战魂"));

		shadowOf(cm).setActiveNetworkInfo(mobile);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		clickButton(main, "三国战魂");
		assertEquals("下载", label(main, "三国战魂"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_use_wifi_only", true).commit();
		clickButton(main, "三国战魂");
		assertEquals("下载", label(main, "三国战魂"));
		assertNull(stored("101"));

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		clickButton(main, "三国战魂");
		assertEquals("队列中", label(main, "三国战魂"));
		waitForStatus("101", 3);
	}

	@Test
	public void theMainTabsTakeBackTheDownloadsThatWereRunning() throws Exception {
		// Game 101 is put in the database directly, and opening the main tabs is all it takes to
		// download it in full.
		DBOperatorHelper.getInstance(app).insert(sanguo(), null, 1, 0, 0, false);
		mainTab();
		waitForStatus("101", 3);
		assertEquals(262885, new File(AppUtil.getDownloadPath(), "101").length());
	}

	private static Game4DB sanguo() {
		Game4DB game = new Game4DB();
		game.id = "101";
		game.title = "三国战魂";
		game.androiddownload = APK;
		return game;
	}

	private void waitForRetryTaken(final Game4DB game) throws Exception {
		waitUntil("the task to be let go, so a retry is taken", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll calls addTask again until it accepts the game, which the callers take
				// to mean the earlier task was let go.
				return DownloadManager.getInstance(app).addTask(game);
			}
		});
	}

	@Test
	public void aDownloadOntoAFullDiskFailsAndIsNotMarkedComplete() throws Exception {
		// Writes to /dev/full fail for lack of space, so the link makes writing the game's file
		// fail.
		Files.createSymbolicLink(new File(AppUtil.getDownloadPath(), "101").toPath(), Paths.get("/dev/full"));
		assertTrue(DownloadManager.getInstance(app).addTask(sanguo()));
		waitForStatus("101", 2);
		assertEquals(0, stored("101").offset);
	}

	@Test
	public void aDownloadWhoseFolderIsGoneIsPausedAndCanBeTriedAgain() throws Exception {
		// Deleting the download folder succeeds only while it is empty. The download then ends
		// paused, and ensureAppFolders makes the folder again for the retry.
		assertTrue(new File(AppUtil.getDownloadPath()).delete());
		assertTrue(DownloadManager.getInstance(app).addTask(sanguo()));
		waitForStatus("101", 2);
		AppUtil.ensureAppFolders();
		waitForRetryTaken(sanguo());
		waitForStatus("101", 3);
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void aQueuedDownloadWhoseNetworkIsGoneIsPausedAndCanBeTriedAgain() throws Exception {
		ApiServer.setApkDelay(100);
		MainTabActivity main = mainTab();
		clickButton(main, "三国战魂");
		clickButton(main, "仙侠奇缘");
		clickButton(main, "武侠江湖");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		// The network goes away while one task waits and the running ones are let finish, which
		// leaves the waiting one paused. With the network back, the retry completes it.
		shadowOf(cm).setActiveNetworkInfo(null);
		ApiServer.setApkDelay(0);
		waitForLabel(main, "武侠江湖", "继续");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		waitForRetryTaken(stored("103"));
		waitForStatus("103", 3);
	}
}
