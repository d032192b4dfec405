/*
 * Checks the splash's network toast and its timing. Main-looper time is moved on by advance, so
 * each delayed step lands at an exact offset from the start. With the default network, the boot
 * picture appears in the switcher's second child and stays for the boot message's time before
 * MainTabActivity starts. With no network, the first child stays and the tabs start at the first
 * check. A Wi-Fi connection gets its own toast.
 */
package com.zenvono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import com.game.alarm.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvono.AppTestBase;
import com.zenvono.helper.main.MainTabActivity;

public class SplashBootAdTest extends AppTestBase {

	private SplashActivity start() {
		return launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/**
	 * Runs the main-looper tasks that fall due within the next ms milliseconds of looper time, so
	 * delayed splash steps fire in order.
	 */
	private void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void bootPictureShowsForTheMessageTimeThenTheTabsOpen() throws Exception {
		SplashActivity splash = start();
		assertEquals("当前使用移动网络", latestToast());
		// the phone fetches the boot message and its picture before the splash's first check at 1.5 s
		long end = System.currentTimeMillis() + 15000;
		// Polls in real time for up to 15 s, until the image loader's memory cache holds any key.
		// Each pass idles the main looper so results posted back to it are delivered.
		while (ImageLoader.getInstance().getMemoryCache().keys().isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		advance(1500);
		ViewSwitcher switcher = (ViewSwitcher) splash.findViewById(R.id.splashSwitcher);
		assertEquals(1, switcher.getDisplayedChild());
		assertNotNull(((ImageView) splash.findViewById(R.id.cover)).getDrawable());
		assertNull(nextStartedActivity());

		// 1500 + 1900 = 3400 ms is still short of 1500 + 2000 = 3500 ms, so nothing has started
		// yet. The next 100 ms reaches that point and MainTabActivity starts.
		advance(1900); // the boot message's linked: 2000 ms
		assertNull(nextStartedActivity());
		advance(100);
		assertEquals(MainTabActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutNetworkOrPictureTheTabsOpenAtOnce() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see the phone as offline, so no picture appears and
		// the 1.5 s check goes straight to the tabs.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = start();
		assertEquals("当前网络不可用", latestToast());
		advance(1500);
		assertEquals(0, ((ViewSwitcher) splash.findViewById(R.id.splashSwitcher)).getDisplayedChild());
		assertEquals(MainTabActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void wifiIsToasted() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		start();
		assertEquals("当前使用wifi网络", latestToast());
	}
}
