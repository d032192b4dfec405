/*
 * hasShortcut looks for a row titled with the app name in the favorites tables of three launcher
 * providers. createDeskShortCut and deleteShortCut send the launcher's install and uninstall
 * broadcasts. Both broadcasts carry the app name and the same launch intent from getLaunchIntent,
 * which starts SplashActivity as a main launcher entry.
 */
package com.zenvono.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zenvono.app.SplashActivity;
import com.game.alarm.R;

/**
 * The app's shortcut on the launcher's desk, made and removed through the launcher's broadcasts.
 */
public class ShortCutUtils {
	private static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	private static final String[] LAUNCHER_URIS = {
			"content://com.android.launcher.settings/favorites?notify=true",
			"content://com.android.launcher2.settings/favorites?notify=true",
			"content://com.android.launcher3.settings/favorites?notify=true" };

	private static Intent getLaunchIntent(Context context) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setComponent(new ComponentName(context.getPackageName(), SplashActivity.class.getName()));
		return launch;
	}

	/** Whether the launcher already lists a shortcut with the app's name. */
	public static boolean hasShortcut(Context context) {
		String title = context.getString(R.string.app_name);
		// The first provider with a matching row gives true. A provider that throws is skipped,
		// and the finally block closes the cursor even on the early return.
		for (String uri : LAUNCHER_URIS) {
			Cursor c = null;
			try {
				c = context.getContentResolver().query(Uri.parse(uri), new String[] { "title" }, "title=?",
						new String[] { title }, null);
				if (c != null && c.getCount() > 0) {
					return true;
				}
			} catch (Exception e) {
				// this launcher is not on the phone, or does not let the app read it
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		// This is also the result when every provider failed, so it does not tell a missing
		// shortcut apart from a launcher that could not be read.
		return false;
	}

	public static void createDeskShortCut(Context context) {
		Intent shortcut = new Intent(ACTION_INSTALL);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent(context));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		context.sendBroadcast(shortcut);
	}

	public static void deleteShortCut(Context context) {
		Intent shortcut = new Intent(ACTION_UNINSTALL);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// Uses the same name and launch intent as createDeskShortCut, so both broadcasts point at
		// the same shortcut.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getLaunchIntent(context));
		context.sendBroadcast(shortcut);
	}
}
