/*
 * Starts downloads 101 and 102 and waits until both buttons show a percentage. It then drops the
 * active network and sends CONNECTIVITY_ACTION. Both stored statuses must reach 2 with the "继续"
 * label, and 101's stored offset must stay below 262885.
 */
package com.zenvono.background;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;

import java.util.concurrent.Callable;

import apistub.ApiServer;

import com.zenvono.helper.download.DownloadTestBase;
import com.zenvono.helper.main.MainTabActivity;

public class NetworkMonitorTest extends DownloadTestBase {

	@Test
	public void losingTheNetworkStopsAllDownloads() throws Exception {
		// Sets the ApiServer APK delay so both downloads are still running when the network is
		// dropped.
		ApiServer.setApkDelay(100);
		final MainTabActivity main = mainTab();
		clickButton(main, "三国战魂");
		clickButton(main, "仙侠奇缘");
		waitUntil("both downloading", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return label(main, "三国战魂").endsWith("%") && label(main, "仙侠奇缘").endsWith("%");
			}
		});
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForStatus("101", 2);
		waitForStatus("102", 2);
		waitForLabel(main, "三国战魂", "继续");
		waitForLabel(main, "仙侠奇缘", "继续");
		assertTrue(stored("101").offset < 262885);
	}
}
