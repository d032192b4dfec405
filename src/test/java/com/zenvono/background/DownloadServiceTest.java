/*
 * Runs DownloadService against ApiServer and reads its results through Robolectric shadows. While
 * it runs, the test reads the foreground notification's progress view. At the end it reads the
 * notification posted under id 100234 on success or 100235 on failure. The success tap installs
 * the saved APK, and the failure tap restarts the service with the same extras. The first test
 * starts the service through onStartCommand and polls. The other two call onHandleIntent on the
 * test thread, so the work is done when the call returns.
 */
package com.zenvono.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.util.concurrent.Callable;

import apistub.ApiServer;

import com.game.alarm.R;
import com.zenvono.AppTestBase;

public class DownloadServiceTest extends AppTestBase {

	/**
	 * Builds the start intent; the version "2" is also the saved file's name, as the path
	 * zenvono/cache/2.apk in the first test shows.
	 */
	private Intent start(String url) {
		return new Intent(app, DownloadService.class).putExtra("INTENT_KEY_URL", url).putExtra("INTENT_KEY_VERSION", "2");
	}

	private Notification posted(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void theServiceDownloadsWithProgressAndItsNotificationInstalls() throws Exception {
		// Sets the ApiServer APK delay before the service starts, so the download lasts long
		// enough for the poll below to see a partial percentage.
		ApiServer.setApkDelay(60);
		final ShadowService shadow = shadowOf(Robolectric.buildService(DownloadService.class,
				start("http://dl.stubcdn.example/update/game-center-2.apk")).create().startCommand(0, 1).get());
		final int[] percent = new int[1];
		waitUntil("progress in the notification", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Notification shown = shadow.getLastForegroundNotification();
				if (shown == null) {
					return false;
				}
				// Applies the RemoteViews to a throwaway FrameLayout so the bar and label can be
				// read as ordinary views.
				View view = shown.contentView.apply(app, new FrameLayout(app));
				ProgressBar bar = (ProgressBar) view.findViewById(R.id.progress);
				// Integer percentage: progress 30 of max 200 gives 30 * 100 / 200 = 15, and the
				// label must then read exactly "15%". While the value is still 0, polling goes on.
				percent[0] = bar.getProgress() * 100 / bar.getMax();
				return percent[0] > 0
						&& (percent[0] + "%").equals(((TextView) view.findViewById(R.id.percent)).getText().toString());
			}
		});
		waitUntil("the download to end", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return posted(100234) != null;
			}
		});
		// By the time the result notification exists, the service must have left the foreground.
		assertTrue(shadow.isForegroundStopped());

		File apk = new File(Environment.getExternalStorageDirectory(), "zenvono/cache/2.apk");
		// The saved file must parse as a package archive with versionCode 2, not just be present.
		assertEquals(2, app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).versionCode);
		ShadowPendingIntent tap = shadowOf(posted(100234).contentIntent);
		assertTrue(tap.isActivityIntent());
		assertEquals(Intent.ACTION_VIEW, tap.getSavedIntent().getAction());
		assertEquals(Uri.fromFile(apk), tap.getSavedIntent().getData());
		assertEquals("application/vnd.android.package-archive", tap.getSavedIntent().getType());
	}

	@Test
	public void aFailedDownloadPostsANotificationWhoseTapRetries() throws Exception {
		Intent intent = start("http://unknown.stubcdn.example/update/game-center-2.apk");
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
		service.onHandleIntent(intent);

		assertTrue(shadowOf(service).isForegroundStopped());
		shadowOf(app).clearStartedServices();
		// Clearing the recorded service starts first ensures the next started service read here is
		// the one the tap's PendingIntent sent.
		posted(100235).contentIntent.send();
		Intent retry = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), retry.getComponent().getClassName());
		assertEquals("http://unknown.stubcdn.example/update/game-center-2.apk", retry.getStringExtra("INTENT_KEY_URL"));
		assertEquals("2", retry.getStringExtra("INTENT_KEY_VERSION"));
	}

	@Test
	public void anErrorPageIsNotOfferedForInstall() throws Exception {
		// Whatever this URL returns is not offered for install: no success notification, but the
		// failure one is posted.
		Intent intent = start("http://dl.stubcdn.example/update/game-center-new.apk");
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
		service.onHandleIntent(intent);

		assertNull(posted(100234));
		assertNotNull(posted(100235));
	}
}
