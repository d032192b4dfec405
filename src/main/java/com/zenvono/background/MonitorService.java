/*
 * Keeps a long-lived service listening for apps being installed or removed, so it can track the
 * game rows in the local database. onCreate registers an inner receiver and onDestroy unregisters
 * it. For each broadcast the receiver looks up rows by package name and updates gm_status. On an
 * install it may also grant coins for the game.
 */
package com.zenvono.background;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.text.TextUtils;

import com.zenvono.framework.utils.LogUtil;
import com.zenvono.helper.constants.Status;
import com.zenvono.helper.constants.Tables;
import com.zenvono.helper.db.DBOperatorHelper;
import com.zenvono.helper.user.UserCore;

public class MonitorService extends Service {
	private UnstallBroad unstallBroad;
	DBOperatorHelper dbOperatorHelper;

	public MonitorService() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbOperatorHelper = DBOperatorHelper.getInstance(this);
		unstallBroad = new UnstallBroad();
		IntentFilter intentFilter = new IntentFilter();
		// Package broadcasts carry a package: URI as their data, so without this scheme the filter
		// would match none of them.
		intentFilter.addDataScheme("package");
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		registerReceiver(unstallBroad, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, since a receiver left registered past the
		// service's end leaks.
		unregisterReceiver(unstallBroad);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to restart the service after it is killed, so the receiver stays
		// registered.
		return START_STICKY;
	}

	public class UnstallBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("sendcoin", "this is UnstallBroad  onReceive");
			// The data string looks like "package:com.example.game", so the part after the colon
			// is the package name.
			String packageName = intent.getDataString().split(":")[1];
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				if (!TextUtils.isEmpty(packageName)) {
					Cursor c = dbOperatorHelper.query(Tables.Game.COLUMNS, "gm_package_name=?", new String[] { packageName });
					// Only packages that already have a row are updated; other apps are ignored.
					if (c != null && c.getCount() != 0) {
						ContentValues cv = new ContentValues();
						// A removal sets status COMPLETE and an install sets status INSTALLED.
						cv.put("gm_status", Status.COMPLETE);
						dbOperatorHelper.updataByPackageName(cv, packageName, true);
					}
					if (c != null) {
						c.close();
					}
					LogUtil.d("anfan", " this is unstallbroad, intent data is " + intent.getDataString());
				}

			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				LogUtil.d("sendcoin", "this is UnstallBroad  onReceive  add");
				if (!TextUtils.isEmpty(packageName)) {
					Cursor c = dbOperatorHelper.query(Tables.Game.COLUMNS, "gm_package_name=?", new String[] { packageName });
					if (c != null && c.getCount() != 0) {
						ContentValues cv = new ContentValues();
						cv.put("gm_status", Status.INSTALLED);
						dbOperatorHelper.updataByPackageName(cv, packageName, true);
						try {
							// The cursor starts before the first row, so this reads the first
							// matching row.
							if (c.moveToNext()) {
								String gameid = c.getString(0);
								String gameName = c.getString(2);
								String amount = c.getString(14);
								// Coins are sent only for a non-empty, non-zero amount; a
								// non-numeric amount throws inside the try and the empty catch
								// skips the grant.
								if (!TextUtils.isEmpty(amount) && Integer.valueOf(amount) != 0) {
									// The game name is preferred, and the id is used only when the
									// name is empty.
									if (!TextUtils.isEmpty(gameName)) {
										UserCore.getInstance().sendCoin(context, gameName);
									} else if (!TextUtils.isEmpty(gameid)) {
										UserCore.getInstance().sendCoinById(context, gameid);
									}
								}
							}
						} catch (Exception e) {
						}

					}
					if (c != null) {
						c.close();
					}
					LogUtil.d("anfan", " this is install, intent data is " + intent.getDataString());
				}

			}
		}

	}

}
