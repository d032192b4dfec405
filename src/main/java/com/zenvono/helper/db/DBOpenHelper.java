/*
 * Opens the app's SQLite database through one shared SQLiteOpenHelper whose schema version is
 * parsed from a string resource. onCreate builds the tb_game table. onUpgrade drops the
 * download_info table and builds tb_game when the new version is 4.
 */
package com.zenvono.helper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.zenvono.helper.constants.Tables;
import com.game.alarm.R;

public class DBOpenHelper extends SQLiteOpenHelper {


	public static final String TAG = "anfanDb";

	private DBOpenHelper(Context c) {
		// Integer.parseInt throws NumberFormatException if the resource text is not a whole
		// number.
		super(c, DATABASE_NAME, null,
				Integer.parseInt(c.getString(R.string.database_version)));
	}

	private static DBOpenHelper instance = null;

	/**
	 * The first caller's context is kept, and later calls return the same instance and ignore
	 * their context.
	 */
	public static DBOpenHelper getInstance(Context c) {
		if (instance == null) {
			synchronized (DBOpenHelper.class) {
				if (instance == null) {
					instance = new DBOpenHelper(c);
				}
			}
		}
		return instance;
	}

	private static final String DATABASE_NAME = "anfanqh.db";
	private static final String DROP_OLD_TABLE =

	"DROP TABLE IF EXISTS download_info";

	/**
	 * gm_status: 0：未下载 ,1:下载中,2:暂停中,3:完成,4:安装中,5:需要升级
	 */
	private static final String VERSION_4_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.Game.TABLE_GAME
			+ " ("
			+ BaseColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Tables.Game.GAME_ID
			+ " CHAR, "
			+ Tables.Game.PACKAGE_NAME
			+ " TEXT, "
			+ Tables.Game.GAME_NAME
			+ " TEXT NOT NULL, "
			+ Tables.Game.VERSION_NAME
			+ " TEXT, "
			+ Tables.Game.PIC_URL
			+ " TEXT, "
			+ Tables.Game.FILE_NAME
			+ " TEXT, "
			+ Tables.Game.FILE_SIZE
			+ " TEXT, "
			+ Tables.Game.DOWNLOAD_URL
			+ " TEXT, "
			+ Tables.Game.STATUS
			+ " INTEGER DEFAULT 0, "
			+ Tables.Game.GAME_OFFSET
			+ " INTEGER DEFAULT 0, "
			+ Tables.Game.DOWNLOAD_COUNT
			+ " INTEGER DEFAULT 0, " 
			+ Tables.Game.PERCENTAGE
			+ " INTEGER DEFAULT 0, "
			+ Tables.Game.GAME_CONTENT
			+ " TEXT, "
			+ Tables.Game.AMOUNT_CONDITION_NAME
			+ " TEXT,"
			+ Tables.Game.GAME_AMOUNT
			+ " TEXT);";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(VERSION_4_CREATE_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_OLD_TABLE);
		// Only version 4 is handled. An upgrade from 3 to 4 drops download_info and creates
		// tb_game, while an upgrade to any other version only drops download_info. IF NOT EXISTS
		// leaves an existing tb_game and its rows untouched.
		switch (newVersion) {
		case 4:
			db.execSQL(VERSION_4_CREATE_TABLE);
			break;
		}
	}

}
