/*
 * Runs one game's download on its own thread. It loads the game's database row by id, starts a
 * DownloadTask from the stored offset and registers itself with DownloadManager. Every 1.3 seconds
 * it writes the task's position, percentage and downloading status back to that row and updates
 * the speed field, until stopTask is called or the task completes or fails. It then writes a final
 * state: paused with the offset kept, paused and reset to zero on error, or complete with the
 * package name read from the apk. Finally it hands the game to the manager's pauseTask.
 */
package com.zenvono.helper.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.zenvono.app.AppUtil;
import com.zenvono.app.CountUtils;
import com.zenvono.framework.utils.LogUtil;
import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.helper.constants.Status;
import com.zenvono.helper.constants.Tables;
import com.zenvono.helper.db.DBOperatorHelper;
import com.zenvono.helper.entity.Game4DB;

import java.io.IOException;

/**
 * 下载监控线程
 */
public class TaskMonitor extends Thread {
	/**
	 * Not set inside this class.
	 */
	public String mGameName;
	/**
	 * Latest download rate in KB per second, written by updataSpeed on each poll.
	 */
	public int speed;

	/**
	 * Volatile because stopTask sets it from another thread while the loop in run reads it.
	 */
	private volatile boolean mStopped = false;
	private String mUrl;
	private String mGameId;
	private String mFileName;
	/**
	 * Expected total bytes; 0 means unknown, and the loop adopts mTask.mFileSize once the task
	 * reports a length.
	 */
	private long mFileSize;
	private DownloadTask mTask = null;
	private Context mContext;
	private String mMd5;
	private int mVersionCode;
	private DownloadManager mDM;
	private String mTmd5;
	private Bundle mBundle;
	/**
	 * Time and position of the previous sample, kept so updataSpeed can compute the change between
	 * polls.
	 */
	private long currTime = 0;
	private long currPos = 0;
	
	
	/**
	 * Only stores its arguments; all reading, starting and polling happens in run, and gmId must
	 * match the gm_id column.
	 */
	public TaskMonitor(Context context,DownloadManager manager,String gmId) {
		mContext = context;
		mDM = manager;
		mGameId = gmId;
	}

	@Override
	public void run() {
		super.run();
		Game4DB game4db = null;
		String downloadPath = AppUtil.getDownloadPath();
		LogUtil.d("anfan", "downloadPath---" + downloadPath);
		Cursor c = DBOperatorHelper.getInstance(mContext).query(
				Tables.Game.COLUMNS, "gm_id=?",
				new String[] { mGameId });
		// Only the first matching row is read, by getInstanceFromRowCursor.
		int count = c.getCount();
		LogUtil.d("anfan", "TaskMonitor--- count = " + count);
		if (count > 0) {
			game4db = Game4DB.getInstanceFromRowCursor(c);
			LogUtil.d("anfan", "TaskMonitor--- game4db " + game4db.toString());
		}
		c.close();
		if (game4db != null) {
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				// 偏移量为0时文件大小未知，由下载任务获取
				if (game4db.offset == 0) {
					mFileSize = 0;
				} else {
					mFileSize = CountUtils.getBtye(game4db.size);
				}
				try {
					mTask = new DownloadTask(game4db.androiddownload,
							game4db.id, mFileSize, game4db.offset);
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.d("anfan",
							"init downloadTask fail " + e.getMessage());
				}
				// Registered even when mTask is null; in that case the branch below removes it
				// again.
				mDM.addCurrentTaskMonitor(game4db.id, this);
				LogUtil.d("anfan", "start downloadTask start " + mGameId);
				if (mTask != null) {
					mTask.start();
				}
				// Sets the speed baseline at the resume offset, so the first sample measures only
				// bytes fetched in this run.
				currPos = game4db.offset;
				currTime = System.currentTimeMillis();
			}
		}
		// No row, no network or a file that would not open: nothing downloads, so the game is
		// left paused and its monitor let go, and the user can start it again.
		if (mTask == null) {
			if (game4db != null) {
				ContentValues cv = new ContentValues();
				cv.put("gm_status", Status.PAUSEING);
				DBOperatorHelper.getInstance(mContext).updata(cv, mGameId, true);
			}
			mDM.removeCurrentTaskMonitor(mGameId);
			return;
		}

		// 循环更新数据库 类型 status 状态为下载中 偏移量
		while (!mStopped) {
			int percentage = 0;
			if(mFileSize != 0){
				// Multiplies before dividing, in long arithmetic. For example, 5,000,000 of
				// 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25.
				percentage = (int) (mTask.mCurrenPostion * 100 / mFileSize);	
			}
			
			ContentValues contentValues = new ContentValues();
			contentValues.put("gm_download_offset", mTask.mCurrenPostion);
			contentValues.put("gm_status", Status.DOWNLOADING);
			// A position past the recorded size would give more than 100, so the value is capped.
			if (percentage > 100) {
				percentage = 100;
			}
			contentValues.put("gm_download_percentage", percentage);
			// Runs once: when the size was unknown and the task has learned it, stores it in MB
			// and keeps the byte count, so later percentages can be computed.
			if (mFileSize == 0 && mTask.mFileSize != 0) {
				contentValues.put("gm_size",
						CountUtils.getMb(mTask.mFileSize));
				LogUtil.d("length", CountUtils.getMb(mTask.mFileSize) + "");
				mFileSize = mTask.mFileSize;
			}
			try {
				// Any exception is logged, so one bad speed sample does not end the polling loop.
				updataSpeed(mTask.mCurrenPostion);
			}catch (Exception e) {
				LogUtil.d("anfan", "this is taskmonitor ---- Exception "+e.getMessage());
			}
			try {
				DBOperatorHelper.getInstance(mContext).updata(contentValues, mGameId,
						true);
			} catch (Exception e) {
				LogUtil.d("anfan", "this is taskmonitor error  "+e.getMessage());
			}
			// Checked after the write, so the last progress reaches the database before the
			// completion or error branch below.
			if (mTask.mComplete || mTask.error) {
				break;
			}
			try {
				// Poll interval. A stopTask call during the sleep ends the loop at the next check
				// of mStopped.
				Thread.sleep(1300);
			} catch (Exception e) {
				LogUtil.d("anfan", "this is taskMonitor happen error "+e.getMessage());
			}

		}
		// Reached after a stop or an error, with the last position saved as a paused offset.
		if (!mTask.mComplete) {
			int percentage = 0 ;
			LogUtil.d("download", "this is taskMonitor task not complete");
			if(mFileSize != 0){
				percentage = (int) (mTask.mCurrenPostion * 100 / mFileSize);	
			}
			ContentValues cv = new ContentValues();
			cv.put("gm_download_offset", mTask.mCurrenPostion);
			cv.put("gm_status", Status.PAUSEING);
			if (percentage > 100) {
				percentage = 100;
			}
			cv.put("gm_download_percentage", percentage);
			DBOperatorHelper.getInstance(mContext).updata(cv, mGameId,
					true);
			// After an error, the saved offset and percentage are overwritten with zero, so the
			// next start begins from the beginning.
			if(mTask.error){
				ContentValues contentValues = new ContentValues();
				contentValues.put("gm_download_offset", 0);
				contentValues.put("gm_status", Status.PAUSEING);
				contentValues.put("gm_download_percentage", 0);
				DBOperatorHelper.getInstance(mContext).updata(contentValues, mGameId, true);
			}
		} else {
			// 下载完成
			LogUtil.d("download", "this is taskMonitor task complete");
			// 获取package name
			String packageName = AppUtil.getPackageNameFromApk(downloadPath + "/" + game4db.id, mContext);
			ContentValues cv = new ContentValues();
			cv.put("gm_download_offset", 100);
			cv.put("gm_status", Status.COMPLETE);
			cv.put("gm_download_percentage", 100);
			cv.put("gm_package_name", packageName);
			LogUtil.d("checkPageName", packageName);
			DBOperatorHelper.getInstance(mContext).updata(cv, mGameId,true);
		}

		// game4db is non-null here, because mTask can only have been created from a loaded row.
		mDM.pauseTask(game4db);
	}

	/**
	 * Computes KB per second from the bytes and milliseconds since the last sample, with integer
	 * division at each step. For example, 2,662,400 bytes in 1300 ms gives 2600 KB × 1000 / 1300 =
	 * 2000.
	 */
	private void updataSpeed(long pos) {
		long tempTime = System.currentTimeMillis();
		LogUtil.d("anfan", "cur -- " + currTime +"  temp " + tempTime);
		long dTim = tempTime - currTime;
		long dPos = pos - currPos;
		speed = (int) (dPos / 1024 * 1000 / dTim);
		currPos = pos;
		currTime = tempTime;
		
	}

	/**
	 * Raises the flag and stops the download task. The loop exits within one poll and writes the
	 * paused state, unless the task had already completed.
	 */
	public final void stopTask() {
		LogUtil.d("anfan", "this is stop task in taskmonitor");
		mStopped = true;
		if (mTask != null) {
			mTask.stopTask();
		}
	}
}
