/*
 * Drives a cold start from the launcher. The splash is launched with the MAIN/LAUNCHER intent, and
 * the test polls until it records its next screen, which must be MainTabActivity. The test then
 * launches the tab screen itself from that same intent. Once running, the tab host must hold four
 * tabs, open on the GAME tag, and in time fill its recommended list.
 */
package com.zenvono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;

import java.util.concurrent.Callable;

import com.zenvono.AppStart;
import com.zenvono.AppTestBase;
import com.zenvono.ZenvoNoApplication;
import com.zenvono.helper.main.MainTabActivity;

public class SplashActivityTest extends AppTestBase {

	@Test
	public void appStartsFromTheLauncherToTheFilledGameTab() throws Exception {
		assertTrue(app instanceof ZenvoNoApplication);
		launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// One-slot array so the anonymous Callable can hand the intent it finds back to the test
		// body.
		final Intent[] next = new Intent[1];
		waitUntil("the splash to go on", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = nextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(MainTabActivity.class.getName(), next[0].getComponent().getClassName());

		// The splash only produces an intent, so the test launches the tab screen from it by hand.
		final MainTabActivity main = launch(MainTabActivity.class, next[0]);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals(MainTabActivity.GAME, tabs.getCurrentTabTag());
		waitUntil("the recommended games", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppStart.listFilled(main.getWindow().getDecorView());
			}
		});
	}
}
