package com.zenvono.helper.download;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import com.game.alarm.R;
import com.zenvono.AppStart;
import com.zenvono.AppTestBase;
import com.zenvono.helper.constants.Tables;
import com.zenvono.helper.db.DBOperatorHelper;
import com.zenvono.helper.entity.Game4DB;
import com.zenvono.helper.main.MainTabActivity;

/** Helpers for the download tests: the app's main tabs, a game's row in a list, its stored row. */
public abstract class DownloadTestBase extends AppTestBase {

	/** Starts the main tabs and waits for the recommended games. */
	protected MainTabActivity mainTab() throws Exception {
		final MainTabActivity main = launch(MainTabActivity.class, new Intent(app, MainTabActivity.class));
		waitUntil("the recommended games", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppStart.listFilled(main.getWindow().getDecorView());
			}
		});
		return main;
	}

	/** The shown list row whose name (tv_name or tv_appname) is the title, or null. */
	public static View row(View view, String title) {
		if (view instanceof TextView && (view.getId() == R.id.tv_name || view.getId() == R.id.tv_appname)
				&& title.equals(((TextView) view).getText().toString())) {
			View row = view;
			while (!(row.getParent() instanceof android.widget.ListView)) {
				row = (View) row.getParent();
			}
			return row;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = row(((ViewGroup) view).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The label of the download button on the game's row in the list the activity shows. */
	protected static String label(Activity activity, String title) {
		return ((TextView) row(activity.getWindow().getDecorView(), title).findViewById(R.id.btn)).getText().toString();
	}

	/** Clicks the download button on the game's row. */
	protected static void clickButton(Activity activity, String title) {
		row(activity.getWindow().getDecorView(), title).findViewById(R.id.btn_group).performClick();
	}

	/** Waits until the button on the game's row shows the label. */
	protected static void waitForLabel(final Activity activity, final String title, final String label) throws Exception {
		waitUntil(title + " showing " + label, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return label.equals(label(activity, title));
			}
		});
	}

	/** The game's row in tb_game, read as the app reads it, or null. */
	protected Game4DB stored(String gameId) {
		Cursor c = DBOperatorHelper.getInstance(app).query(Tables.Game.COLUMNS, "gm_id=?", new String[] { gameId });
		Game4DB game = Game4DB.getInstanceFromRowCursor(c);
		c.close();
		return game;
	}

	protected void waitForStatus(final String gameId, final int status) throws Exception {
		waitUntil("game " + gameId + " in status " + status, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Game4DB game = stored(gameId);
				return game != null && game.status == status;
			}
		});
	}
}
