/*
 * Checks the home-screen shortcut made at start. SplashActivity installs it once and stores
 * version "1" in the zenvono_sp preferences; an older stored version makes it uninstall the old
 * shortcut first. Both tests wait for that stored version and then read the broadcasts Robolectric
 * recorded for the application.
 */
package com.zenvono.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

import com.zenvono.AppTestBase;
import com.zenvono.app.SplashActivity;

public class ShortCutUtilsTest extends AppTestBase {

	/** A launcher that already lists the app's shortcut. */
	public static class Launcher extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { "title" });
			// Every query answers with one row whose title is the first selection argument, so any
			// title looked up is reported as present.
			c.addRow(new Object[] { args[0] });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private String storedVersion() {
		return app.getSharedPreferences("zenvono_sp", Context.MODE_PRIVATE).getString("KEY_SP_VERSION", null);
	}

	private List<Intent> startAndWaitForVersion() throws Exception {
		launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		waitUntil("the shortcut version", new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(storedVersion());
			}
		});
		// The broadcasts are read only after the version is stored, which the test treats as the
		// point where the shortcut work is done.
		return shadowOf(app).getBroadcastIntents();
	}

	@Test
	public void firstStartCreatesTheShortcutOnce() throws Exception {
		List<Intent> sent = startAndWaitForVersion();
		assertEquals(1, sent.size());
		Intent install = sent.get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("星游助手", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());

		// A second launch, with the version already at 1, must let the splash finish without
		// another broadcast. Waiting for isFinishing gives it the chance to send one if it would.
		final SplashActivity again = launch(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		waitUntil("the second splash to go on", new Callable<Boolean>() {
			public Boolean call() {
				return again.isFinishing();
			}
		});
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void aNewVersionReplacesTheOldShortcut() throws Exception {
		// Version 0 marks an older install. The provider registered under the launcher3 settings
		// authority makes the old shortcut look present, so the result is an uninstall followed by
		// an install.
		app.getSharedPreferences("zenvono_sp", Context.MODE_PRIVATE).edit().putString("KEY_SP_VERSION", "0").commit();
		Robolectric.setupContentProvider(Launcher.class, "com.android.launcher3.settings");
		List<Intent> sent = startAndWaitForVersion();
		assertEquals(2, sent.size());
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(0).getAction());
		assertEquals("星游助手", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(1).getAction());
	}
}
