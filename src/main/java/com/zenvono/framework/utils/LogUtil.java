/*
 * Every method checks the static logOn flag before calling android.util.Log, so setLogOnOff must
 * run first for anything to print. The methods d, i and e take the caller's tag, while showLog
 * always uses the tag "zenvono".
 */
package com.zenvono.framework.utils;

import android.util.Log;

/**
 * Log switch of the app: nothing is printed unless setLogOnOff(true) was called.
 */
public class LogUtil {
	private static final String TAG = "zenvono";
	private static boolean logOn = false;

	public static void setLogOnOff(boolean on) {
		logOn = on;
	}

	public static void d(String tag, String msg) {
		if (logOn) {
			// String.valueOf prints a null message as the text "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (logOn) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (logOn) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void showLog(String msg) {
		d(TAG, msg);
	}

	public static void showLog(String msg, Throwable tr) {
		if (logOn) {
			Log.d(TAG, String.valueOf(msg), tr);
		}
	}
}
