/*
 * Queues game downloads on a fixed-size thread pool and keeps the game table in step through
 * DBOperatorHelper. addTask checks the network, the SD card and the wifi-only preference, makes
 * sure the game has a table row, then submits a TaskMonitor and keeps its Future in mTasks under
 * the game id. Pause, cancel, delete and stop look up both maps by id, stop the monitor and cancel
 * the future. Cancel and stopAllTask also mark the row as paused and deleteTask removes it, each
 * notifying observers.
 */
package com.zenvono.helper.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenvono.app.AppUtil;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.helper.constants.Msg;
import com.zenvono.helper.constants.Status;
import com.zenvono.helper.constants.Tables;
import com.zenvono.helper.db.DBOperatorHelper;
import com.zenvono.helper.entity.Game4DB;
import com.game.alarm.R;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class DownloadManager {
	/**
	 * Single shared instance, built on the first getInstance call; the Context passed on later
	 * calls is ignored.
	 */
	private static DownloadManager mInstance = null;
	private ExecutorService mDownloadExecutor;
	/**
	 * Futures keyed by game id; an id present here makes addTask refuse the same game again.
	 */
	private ConcurrentHashMap<String, Future<?>> mTasks;
	/**
	 * Monitors keyed by game id, filled only through addCurrentTaskMonitor; they also block
	 * duplicate adds and are the source of getSpeedInTask.
	 */
	private ConcurrentHashMap<String, TaskMonitor> mCurrentTaskMonitors;
	private Context mContext;
	private SharedPreferences mPrefs;
	private DBOperatorHelper dbOperatorHelper;

	private DownloadManager(Context c) {
		mContext = c;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		// The pool size is parsed from a string resource, so a non-numeric value throws
		// NumberFormatException here.
		mDownloadExecutor = Executors.newFixedThreadPool(Integer.parseInt(c
				.getString(R.string.download_thread_count)));
		mTasks = new ConcurrentHashMap<String, Future<?>>();
		mCurrentTaskMonitors = new ConcurrentHashMap<String, TaskMonitor>();
		dbOperatorHelper = DBOperatorHelper.getInstance(mContext);
	}

	/**
	 * @param c
	 *            Context of Application struct
	 * @return a globalInstance of DownloadManager
	 */
	public static final synchronized DownloadManager getInstance(Context c) {
		// The method is synchronized so that two first callers cannot build two instances.
		if (mInstance == null) {
			mInstance = new DownloadManager(c);
		}
		return mInstance;
	}

	/**
	 * @param game4db
	 * @return add one task to Downloadqueue
	 */
	public boolean addTask(Game4DB game4db) {
		// The three checks are independent and each may set the flag; all of them run even after
		// one has failed.
		boolean canNotDownload = false;
		/** 当前没网络 */
		if (mContext != null && !NetworkUtil.checkNetwork(mContext)) {
			canNotDownload = true;
		}
		/** 下载的Sdcard没挂载 */
		if (!AppUtil.isSdcardMounted()) {
			canNotDownload = true;
		}
		/** 用户禁止在非WIFI下下载，当前又不是WIFI网络 */
		if (mPrefs.getBoolean("key_use_wifi_only", false)
				&& !NetworkUtil.isWifi(mContext)) {
			canNotDownload = true;
		}
		// Returns false without touching the database when downloading is blocked, the id or
		// download URL is empty, or either map already tracks the game.
		if (canNotDownload || TextUtils.isEmpty(game4db.id)
				|| mTasks.containsKey(game4db.id)
				|| mCurrentTaskMonitors.containsKey(game4db.id)
				|| TextUtils.isEmpty(game4db.androiddownload)) {
			return false;
		}
		Cursor cursor = dbOperatorHelper.query(Tables.Game.COLUMNS, "gm_id=?",
				new String[] { game4db.id });
		LogUtil.d("hotopen", "game4db" + game4db.toString());
		// Only a game with no row for its id is inserted, with BEGIN status, zero offset and
		// percentage, and observer notification; an existing row is kept so its saved progress
		// survives.
		if (cursor == null || cursor.getCount() == 0) {
			dbOperatorHelper.insert(game4db, null, Status.BEGIN, 0, 0, true);
		}
		if (cursor != null) {
			cursor.close();
		}
		TaskMonitor tm = new TaskMonitor(mContext, this, game4db.id);
		if (tm != null && !mDownloadExecutor.isShutdown()) {
			// Example: with a thread count of 3 and three futures already held, a fourth game is
			// marked WAITING_IN_QUEUE before submit, and the pool holds it until a thread is free.
			if (mTasks.size() >= Integer.parseInt(mContext
					.getString(R.string.download_thread_count))) {
				ContentValues cv = new ContentValues();
				cv.put("gm_status", Status.WAITING_IN_QUEUE);
				DBOperatorHelper.getInstance(mContext).updata(cv, game4db.id,
						true);
			}
			try {
				// The Future is stored only after submit succeeds; if the pool rejects the task,
				// no entry is left and false is returned.
				Future<?> future = mDownloadExecutor.submit(tm);
				mTasks.put(game4db.id, future);
			} catch (RejectedExecutionException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param game4db
	 */
	public void pauseTask(Game4DB game4db) {
		LogUtil.d(
				"anfan",
				"this is pauseTask id is" + game4db.id
						+ "taskmonitor"
						+ mCurrentTaskMonitors.containsKey(game4db.id)
						+ "mTasks.containsKey(game4db.id)"
						+ mTasks.containsKey(game4db.id));
		// The monitor is stopped before the future is cancelled; unlike cancelTask, nothing is
		// written to the database.
		if (mCurrentTaskMonitors != null
				&& mCurrentTaskMonitors.containsKey(game4db.id)) {
			mCurrentTaskMonitors.get(game4db.id).stopTask();
			mCurrentTaskMonitors.remove(game4db.id);
		}
		if (mTasks.containsKey(game4db.id)) {
			mTasks.get(game4db.id).cancel(true);
			mTasks.remove(game4db.id);
		}
	}

	/**
	 * @param game4db
	 */
	public void cancelTask(Game4DB game4db) {
		if (mCurrentTaskMonitors != null
				&& mCurrentTaskMonitors.containsKey(game4db.id)) {
			mCurrentTaskMonitors.get(game4db.id).stopTask();
			mCurrentTaskMonitors.remove(game4db.id);
		}
		if (mTasks.containsKey(game4db.id)) {
			Future<?> future = mTasks.get(game4db.id);
			future.cancel(true);
			mTasks.remove(game4db.id);
		}
		// The paused status is written even when neither map tracked the game; if there is no row,
		// updata returns false and nothing else happens.
		ContentValues cv = new ContentValues();
		cv.put("gm_status", Status.PAUSEING);
		DBOperatorHelper.getInstance(mContext).updata(cv, game4db.id, true);
	}

	/**
	 * @param gameId
	 */
	public void deleteTask(String gameId) {
		if (mCurrentTaskMonitors != null
				&& mCurrentTaskMonitors.containsKey(gameId)) {
			mCurrentTaskMonitors.get(gameId).stopTask();
			mCurrentTaskMonitors.remove(gameId);
		}
		if (mTasks.containsKey(gameId)) {
			Future<?> future = mTasks.get(gameId);
			future.cancel(true);
			mTasks.remove(gameId);
		}
		LogUtil.d("checkErr", "downloadmanager ---delete " + gameId);
		// Passing true notifies observers only if a row was actually deleted; the cache entry is
		// dropped either way.
		DBOperatorHelper.getInstance(mContext).delete(gameId, true);
	}

	/**
	 * stops all running tasks and marks their games as stopped in the db
	 */
	public void stopAllTask() {
		// Every monitor is stopped and the monitor map cleared before any future is cancelled.
		Set<Map.Entry<String, TaskMonitor>> taskMonitorSet = mCurrentTaskMonitors
				.entrySet();
		Iterator<Map.Entry<String, TaskMonitor>> taskMonitorIt = taskMonitorSet
				.iterator();
		while (taskMonitorIt.hasNext()) {
			Map.Entry<String, TaskMonitor> entry = taskMonitorIt.next();
			entry.getValue().stopTask();
		}
		mCurrentTaskMonitors.clear();
		Set<Map.Entry<String, Future<?>>> set = mTasks.entrySet();
		Iterator<Map.Entry<String, Future<?>>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String, Future<?>> entry = it.next();
			entry.getValue().cancel(true);
			// Only ids that still have a row get the paused status, so games already deleted are
			// not written back.
			Cursor cursor = dbOperatorHelper.query(Tables.Game.COLUMNS,
					"gm_id=?", new String[] { entry.getKey() });
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues cv = new ContentValues();
				cv.put("gm_status", Status.PAUSEING);
				dbOperatorHelper.updata(cv, entry.getKey(), true);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		mTasks.clear();
	}

	/**
	 * @param id
	 *            the game id expect obtain download speed
	 * @return return a speed of this game
	 */
	public int getSpeedInTask(String id) {
		// Gives 0 for any id without a live monitor, such as a queued or paused game.
		if (mCurrentTaskMonitors == null
				|| !mCurrentTaskMonitors.containsKey(id)) {
			return 0;
		} else {
			return mCurrentTaskMonitors.get(id).speed;
		}
	}

	/**
	 * @param id
	 *            the game id
	 * @param tm
	 *            the TaskMointor
	 */
	public final void addCurrentTaskMonitor(String id, TaskMonitor tm) {
		mCurrentTaskMonitors.put(id, tm);
	}

	/**
	 * @param id
	 *            the game id
	 */
	public final void removeCurrentTaskMonitor(String id) {
		// Besides dropping the monitor, this also cancels and forgets the future, leaving the game
		// in neither map.
		if (mCurrentTaskMonitors != null
				&& mCurrentTaskMonitors.containsKey(id)) {
			mCurrentTaskMonitors.get(id).stopTask();
			mCurrentTaskMonitors.remove(id);
		}
		if (mTasks.containsKey(id)) {
			mTasks.get(id).cancel(true);
			mTasks.remove(id);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds DownloadManager;
	 * MSG_NETWORK_UNAVAILABLE stops every task and other messages are ignored.
	 */
	private Handler netWorkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Msg.MSG_NETWORK_UNAVAILABLE:
				stopAllTask();
				break;
			}
		};
	};

	public Handler getNetWorkHandler() {
		return netWorkHandler;
	}

	/**
	 * A replacement handler takes over message handling, so stopping on network loss happens only
	 * if it does so itself.
	 */
	public void setNetWorkHandler(Handler netWorkHandler) {
		this.netWorkHandler = netWorkHandler;
	}

	/**
	 * 将数据库中状态为装载的游戏，重新装载
	 */
	public void syncMemoryAndDataBase() {
		// Rows with status "1" are added again; for each one addTask refuses, the paused status is
		// written back with notification.
		Cursor c = dbOperatorHelper.query(Tables.Game.COLUMNS, "gm_status=?",
				new String[] { "1" });
		while (!c.isAfterLast()) {
			Game4DB game4db = Game4DB.getInstanceFromRowCursor(c);
			// Games that already have a live monitor are skipped, so a running download is not
			// added twice.
			if (game4db != null && !mCurrentTaskMonitors.containsKey(game4db.id)) {
				LogUtil.d("syncData", game4db.toString());
				if (!addTask(game4db)) {
					ContentValues cv = game4db.getDBContentValue();
					cv.put("gm_status", Status.PAUSEING);
					dbOperatorHelper.updata(cv, game4db.id, true);
				}
			}
		}
		if (c != null) {
			c.close();
		}
	}
}
