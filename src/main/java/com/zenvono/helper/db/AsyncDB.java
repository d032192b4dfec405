/*
 * Reads every stored game on a background AsyncTask and passes a non-empty result to a DBBase
 * callback on the main thread. init() picks the executor once for all instances. Each excute4DB
 * call overwrites this instance's context, callback and task before starting a new task.
 */
package com.zenvono.helper.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.zenvono.framework.utils.BuildUtil;
import com.zenvono.helper.entity.Game4DB;

import java.util.List;

public class AsyncDB {
	private static boolean useDefaultExecutor;
	private DBBase dbBase;
	public static final String TAG = "NormalThread";
	private Context context;
	private AsyncTask<Void, Void, Object> asyncTask;

	public static void init() {
		// Before Honeycomb, plain execute() is used. From Honeycomb on, execute() runs tasks one
		// at a time, so the thread pool is chosen to let queries overlap.
		useDefaultExecutor = !BuildUtil.hasHoneycomb();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void runTask() {
		asyncTask = new NormalAsyncTask();
		if (useDefaultExecutor) {
			asyncTask.execute();
		} else {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * async query db and call back the execution.
	 * 
	 * @param dbBase
	 *            the execution while query finished.
	 * @return false if both context and dbBase are null, otherwise true
	 */
	public boolean excute4DB(Context context, DBBase dbBase) {
		boolean success = false;
		if (context != null || dbBase != null) {
			this.context = context;
			this.dbBase = dbBase;
			runTask();
			success = true;
		}
		return success;
	}

	private class NormalAsyncTask extends AsyncTask<Void, Void, Object> {
		/**
		 * Built when runTask creates the task, so it uses the context stored just before.
		 */
		DBOperatorHelper dbOperatorHelper = DBOperatorHelper
				.getInstance(context);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			List<Game4DB> list = null;
			try {
				list = dbOperatorHelper.queryAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed query and an empty list both become null, so onPostExecute skips the
			// callback.
			if (list == null || list.size() == 0) {
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null && dbBase != null) {
				dbBase.handleResult(result);
			}
		}
	}
}
