/*
 * Process-wide in-memory copy of game rows, kept in a static concurrent map keyed by game id. init
 * loads every row from the database helper. insert and updata re-read one row by its gm_id column
 * and replace the map entry, while delete removes only the map entry and leaves the database
 * untouched.
 */
package com.zenvono;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenvono.helper.constants.Tables;
import com.zenvono.helper.db.DBOperatorHelper;
import com.zenvono.helper.entity.Game4DB;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DataCache {

	private DataCache() {}
	
	private static DataCache dataCache = new DataCache();

	public static DataCache getInstance() {
		return dataCache;
	}

	/**
	 * Static and public, so it is shared by every caller and also read directly elsewhere, for
	 * example by the application's list refresh.
	 */
	public static ConcurrentHashMap<String, Game4DB> games = new ConcurrentHashMap<String, Game4DB>();

	public void delete(Context context, String gameid) {
		games.remove(gameid);
	}

	public void init(Context context) {
		List<Game4DB> gameList = DBOperatorHelper.getInstance(context).queryAll();
		// A null list from queryAll adds nothing; rows with the same id overwrite each other, the
		// last one winning.
		for (int i = 0; gameList != null && i < gameList.size(); i++) {
			games.put(gameList.get(i).id, gameList.get(i));
		}
	}

	public void insert(Context context, String gameid) {

		Cursor cursor = DBOperatorHelper.getInstance(context).
				query(Tables.Game.COLUMNS, "gm_id=?", new String[] { gameid });
		// An unmatched id or a row that fails to parse leaves any existing entry in place.
		if (cursor.getCount() > 0) {
			Game4DB g = Game4DB.getInstanceFromRowCursor(cursor);
			if (g != null)
				games.put(gameid, g);
		}
		cursor.close();
	}

	public Game4DB query(Context context, String gameid) {
		// Guards null and empty ids; a null key would make ConcurrentHashMap.get throw.
		if (TextUtils.isEmpty(gameid))
			return null;
		return games.get(gameid);
	}

	public void updata(Context context,String gameid) {
		Cursor cursor = DBOperatorHelper.getInstance(context).
				query(Tables.Game.COLUMNS, "gm_id=?", new String[] { gameid });
		if (cursor.getCount() > 0) {
			Game4DB g = Game4DB.getInstanceFromRowCursor(cursor);
			if (g != null)
				games.put(gameid, g);
		}
		cursor.close();
	}

}
