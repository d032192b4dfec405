package com.zenvono.helper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenvono.DataCache;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.helper.constants.Status;
import com.zenvono.helper.constants.Tables;
import com.zenvono.helper.entity.Game;
import com.zenvono.helper.entity.Game4DB;

import java.util.ArrayList;
import java.util.List;

public class DBOperatorHelper {
	private static DBObserver ob;
	private static DBOperatorHelper dao = null;
	private DataCache dataCache;

	Context context;

	/**
	 * The context passed by the first caller is kept for the life of the singleton.
	 */
	private DBOperatorHelper(Context c) {
		this.context = c;
		dataCache = DataCache.getInstance();
	}

	/**
	 * get the instance of DBOperatorHelper, make sure that this is just a
	 * single instance
	 * 
	 * @param c
	 * @return DBOperatorHelper instance
	 */
	public static DBOperatorHelper getInstance(Context c) {
		if (dao == null) {
			dao = new DBOperatorHelper(c);
		}
		if (ob == null) {
			ob = DBObserver.getInstance(c);
		}
		return dao;
	}

	/**
	 * get the SQLiteDatabase connection
	 * 
	 * @return SQLiteDatabase instance
	 */
	public SQLiteDatabase getConnection() {
		SQLiteDatabase sqliteDatabase = null;
		try {
			sqliteDatabase = DBOpenHelper.getInstance(context)
					.getReadableDatabase();
		} catch (Exception e) {

			LogUtil.d("anfan",
					"get SQLiteDatabase Connection failed " + e.getMessage());
		}
		return sqliteDatabase;
	}

	/**
	 * delete the particular game info and notify all registered changelisteners
	 * to change
	 * 
	 * @param game_id
	 *            which you expect to delete a game's id
	 * @param isFromDownload
	 *            whether to notify the registered observers
	 * @return whether or not the op is successful
	 */
	public boolean delete(String game_id, boolean isFromDownload) {
		SQLiteDatabase sql = getConnection();
		int row = sql.delete("tb_game", "gm_id=?",
				new String[] { game_id });
		// The cache entry is removed even when no row matched. Only an empty id skips it.
		if (!TextUtils.isEmpty(game_id)) {
			dataCache.delete(context, game_id);
		}
		// Observers are told only when a row was actually removed and the caller asked for
		// notification.
		if (row != 0) {
			if (isFromDownload && ob != null) {
				LogUtil.d("checkErr", "notify --- " + game_id);
				ob.operated(DBObserver.BaseOperator.DELETE, game_id);
			}
		}
		return row == 0 ? false : true;
	}

	/**
	 * update the particular game info according to game id and notify all
	 * registered changelisteners to change
	 * 
	 * @param cv
	 *            which you expect to update a game's info
	 * @param game_id
	 *            the id belong to particular game you want to update
	 * @param isFromDownload
	 *            whether to notify the registered observers
	 * @return whether or not the op is successful
	 */
	public boolean updata(ContentValues cv, String game_id,
			boolean isFromDownload) {
		SQLiteDatabase sql = getConnection();
		int row = 0;
		// If the update throws, the method returns false before the cache or any observer is
		// touched.
		try {
			row = sql.update("tb_game", cv, "gm_id=?",
					new String[] { game_id });
		} catch (Exception e) {
			LogUtil.d("anfan",
					"this is db updata, an exception is happen "
							+ e.getMessage());
			return false;
		}
		// The cache is refreshed even when no row matched the id.
		dataCache.updata(context, game_id);
		LogUtil.d("anfan", "updataing DB");
		if (ob != null && row != 0 && isFromDownload) {
			LogUtil.d("anfan", "updata ui from DB");
			ob.operated(DBObserver.BaseOperator.UPDATA, game_id);
		}
		return row == 0 ? false : true;
	}

	/**
	 * update the particular game info according to game packname and notify all
	 * registered changelisteners to change
	 * 
	 * @param cv
	 *            which you expect to update a game's info
	 * @param game_package_name
	 *            the packageName belong to particular game you want to update
	 * @param isFromDownload
	 *            whether to notify the registered observers
	 * @return whether or not the op is successful
	 */
	public boolean updataByPackageName(ContentValues cv,
			String game_package_name, boolean isFromDownload) {
		SQLiteDatabase sql = getConnection();
		int row = 0;
		Game4DB temp = null;
		try {
			row = sql.update("tb_game", cv, "gm_package_name=?",
					new String[] { game_package_name });
		} catch (Exception e) {
			LogUtil.d("anfan",
					"this is db updata, an exception is happen "
							+ e.getMessage());
			return false;
		}
		// The cache and the observers are keyed by game id, so the row is read back to find the id
		// that belongs to this package name.
		Cursor c = query(Tables.Game.COLUMNS, "gm_package_name=?",
				new String[] { game_package_name });
		if (c != null) {
			temp = Game4DB.getInstanceFromRowCursor(c);
			LogUtil.d("anfan",
					"this is db updata, updata  datacache " + temp);
			if (temp != null) {
				dataCache.updata(context, temp.id);
			}
			c.close();
		}
		LogUtil.d("anfan", "updataing DB");
		if (ob != null && row != 0 && isFromDownload && temp != null) {
			LogUtil.d("anfan", "updata ui from DB");
			ob.operated(DBObserver.BaseOperator.UPDATA, temp.id);
		}
		return row == 0 ? false : true;
	}

	/**
	 * query the particular game info about into database
	 * 
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @return Cursor which has query particular game info
	 */
	public Cursor query(String columns[], String selection,
			String selectionArgs[]) {
		SQLiteDatabase sql = getConnection();
		Cursor cursor = sql.query("tb_game", columns, selection,
				selectionArgs, null, null, null);
		return cursor;
	}

	/**
	 * insert the particular game info into database and notify all registered
	 * changelisteners to change
	 * 
	 * @param g
	 *            which you expect to insert into db a game's info
	 * @param localPath
	 *            the local path which you expect where source stored
	 * @param status
	 *            the download status of the game
	 * @param offsert
	 * @param percentage
	 * @param isFromDownload
	 *            whether to notify the registered observers
	 * @return boolean whether or not the op is successful
	 */
	public synchronized boolean insert(Game g, String localPath, int status,
			int offsert, int percentage, boolean isFromDownload) {
		boolean hasInsert = false;
		// A null game returns false with no side effects.
		if (g != null) {
			// SQLiteDatabase.insert returns -1 on failure.
			SQLiteDatabase db = this.getConnection();
			long row = db.insert("tb_game", null,
					g.getDBContentValue(localPath, status, offsert, percentage));
			dataCache.insert(context, g.id);
			if (ob != null && row != -1) {
				if (isFromDownload) {
					ob.operated(DBObserver.BaseOperator.INSERT, g.id);
				}
			}
			if (row != -1) {
				hasInsert = true;
			}
		}
		return hasInsert;
	}

	/**
	 * insert the particular game info into database and notify all registered
	 * changelisteners to change
	 * 
	 * @param don
	 *            which you expect to insert into db a game's info
	 * @param localPath
	 *            the local path which you expect where source stored
	 * @param isFromDownload
	 *            whether to notify the registered observers
	 * @return boolean whether or not the op is successful
	 */
	public synchronized boolean insert(Game4DB don, String localPath,
			int status, int offsert, int percentage, boolean isFromDownload) {
		boolean hasInsert = false;
		if (don == null) {
			return hasInsert;
		}
		SQLiteDatabase db = this.getConnection();
		// Stores the same row as getDBContentValue, plus amount_condition_name.
		ContentValues cv = don.getDBContentValue(localPath, status, offsert,
				percentage);
		cv.put("amount_condition_name", don.amount_condition_name);
		long row = db.insert("tb_game", null, cv);
		dataCache.insert(context, don.id);
		if (ob != null && row != -1) {
			if (isFromDownload) {
				ob.operated(DBObserver.BaseOperator.INSERT, don.id);
			}
		}
		if (row != -1) {
			hasInsert = true;
		}
		return hasInsert;
	}

	/**
	 * register DBObserver
	 * 
	 * @param obj
	 *            the owner the observer is registered for
	 * @param operation
	 *            ,DBObserver.OperationOb instance
	 */
	public void registerDBObserver(Object obj, DBObserver.OperationOb operation) {
		if (operation != null) {
			if (ob != null) {
				ob.registOperationOb(obj, operation);
			}
		}
	}

	/**
	 * unregister the observer registered for obj
	 * 
	 * @param obj
	 *            the owner the observer is registered for
	 */
	public void unRegisterDbObserver(Object obj) {
		if (ob != null) {
			ob.unRegistOperationOb(obj);
		}
	}

	/**
	 * 
	 * @return obtain all game info about download in db
	 */
	public List<Game4DB> queryAll() {
		SQLiteDatabase sql = getConnection();
		List<Game4DB> donds = new ArrayList<Game4DB>();
		Cursor cursor = sql.query("tb_game", Tables.Game.COLUMNS, null, null,
				null, null, null);
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null)
				cursor.close();
			return null;
		}
		while (!cursor.isLast()) {
			Game4DB don = Game4DB.getInstanceFromRowCursor(cursor);
			if (don != null) {
				donds.add(don);
			}
		}
		cursor.close();

		return donds.size() == 0 ? null : donds;
	}

	/**
	 * 
	 * @param donds
	 *            is expected to save in db
	 * @param isFromDownload
	 *            whether to notify the registered observers
	 * @return boolean whether or not the op is successful
	 */
	public synchronized boolean saveDatas(List<Game4DB> donds,
			boolean isFromDownload) {
		boolean successInserted = false;
		if (donds == null || donds.size() == 0) {
			return false;
		}
		SQLiteDatabase db = getConnection();
		// The transaction is marked successful only after the last insert succeeds. Breaking out
		// on the first failure leaves it unmarked, so endTransaction rolls the whole batch back.
		db.beginTransaction();
		for (int i = 0; i < donds.size(); i++) {
			successInserted = insert(donds.get(i), null, donds.get(i).status,
					donds.get(i).offset, donds.get(i).precent, isFromDownload);
			if (!successInserted) {
				break;
			}
			if (i == donds.size() - 1) {
				db.setTransactionSuccessful();
			}
		}
		db.endTransaction();
		return successInserted;
	}

	/**
	 * check if or not have some datas
	 * 
	 * @param packageName
	 * @return boolean whether has a data on some package
	 */
	public boolean isHaveData(String packageName) {
		int count = -1;
		SQLiteDatabase db = getConnection();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_game", Tables.Game.COLUMNS,
					"gm_package_name=?",
					new String[] { packageName }, null, null, null);
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		LogUtil.d("anfan",
				"this is check db data ,db count --- " + " " + count);
		return count > 0;
	}

	/**
	 * check if or not have some datas
	 * 
	 * @return boolean whether the table has any data
	 */
	public synchronized boolean isHaveData() {
		int count = -1;
		SQLiteDatabase db = getConnection();
		Cursor cursor = null;
		try {
			cursor = db.query("tb_game", null, null, null, null, null,
					null);
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		LogUtil.d("anfan",
				"this is check db data ,db count --- " + " " + count);
		return count > 0;
	}

	/**
	 * 重置装载表数据状态
	 */
	public void resetDownloadState() {
		// Rows with status 1 are set to status 2. The update bypasses updata, so the cache is not
		// refreshed and no observer is notified.
		SQLiteDatabase sql = getConnection();
		Cursor cursor = sql.query("tb_game", new String[] { "gm_id" },
				"gm_status=?",
				new String[] { "1" }, null, null, null);
		if (cursor == null)
			return;
		while (cursor.moveToNext()) {
			String game_id = cursor.getString(0);
			ContentValues cv = new ContentValues();
			cv.put("gm_status", Status.PAUSEING);
			sql.update("tb_game", cv, "gm_id=?",
					new String[] { game_id });
		}
		cursor.close();
	}
}
