// Stand-in for JPush's client API: its intent actions and extras, alias binding and open reports.
// A push itself is a broadcast with these actions that a run sends itself.
package cn.jpush.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

	/** Result code for a call that could not reach the push service in time. */
	public static final int CODE_TIMEOUT = 6002;

	private static final List<String> opened = new ArrayList<String>();

	/** This stand-in writes no debug log and has no service to start. */
	public static void setDebugMode(boolean on) {
	}

	public static void init(Context context) {
	}

	/** Reports 0 when the device is online, the timeout code when it is not. */
	public static void setAliasAndTags(Context context, final String newAlias, final Set<String> tags,
			final TagAliasCallback callback) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		final int code = info != null && info.isConnected() ? 0 : CODE_TIMEOUT;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(code, newAlias, tags);
				}
			});
		}
	}

	public static synchronized void reportNotificationOpened(Context context, String msgId) {
		opened.add(msgId);
	}

	public static synchronized List<String> getReportedOpened() {
		return new ArrayList<String>(opened);
	}

	public static synchronized void clearReported() {
		opened.clear();
	}
}
