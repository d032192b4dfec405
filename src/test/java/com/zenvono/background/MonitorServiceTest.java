/*
 * Follows game 101, package PKG, through its life on the game tab with MonitorService created. A
 * click starts the download, and the finished file turns the button to "安装". The next click asks
 * the system to view the downloaded file as an APK. A PACKAGE_ADDED broadcast sets status 6, shows
 * "运行" and brings the user's balance to 30 coins. A click then launches the game's launcher
 * activity. PACKAGE_REMOVED sets status 3 and brings back "安装".
 */
package com.zenvono.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

import apistub.ApiServer;

import com.zenvono.app.AppUtil;
import com.zenvono.helper.download.DownloadTestBase;
import com.zenvono.helper.main.MainTabActivity;

public class MonitorServiceTest extends DownloadTestBase {
	private static final String PKG = "com.stubgames.sanguozhanhun";

	@Test
	public void aFinishedDownloadInstallsPlaysEarnsItsCoinsAndIsRemoved() throws Exception {
		registeredUser("wanjia", "secret12");
		Robolectric.buildService(MonitorService.class).create();
		MainTabActivity main = mainTab();
		clickButton(main, "三国战魂");
		waitForLabel(main, "三国战魂", "安装");
		// Discards one started-activity intent recorded before the second click, so the following
		// read returns that click's intent.
		nextStartedActivity();
		clickButton(main, "三国战魂");
		Intent install = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(AppUtil.getDownloadPath(), "101")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// the package installer installs the game, and the phone announces it
		PackageInfo info = new PackageInfo();
		info.packageName = PKG;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PKG;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName start = new ComponentName(PKG, PKG + ".MainActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(start);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(start, launcher);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
		waitForStatus("101", 6);
		waitForLabel(main, "三国战魂", "运行");
		// The user's balance reaching 30 on ApiServer shows the coins were paid after the install.
		waitUntil("the game's coins", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ApiServer.coins("wanjia") == 30;
			}
		});
		clickButton(main, "三国战魂");
		assertEquals(start, nextStartedActivity().getComponent());

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
		waitForStatus("101", 3);
		waitForLabel(main, "三国战魂", "安装");
	}
}
