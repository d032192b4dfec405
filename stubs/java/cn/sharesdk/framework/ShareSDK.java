// Stand-in for ShareSDK's entry class: gives the five platforms and keeps every share made.
package cn.sharesdk.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.List;

public class ShareSDK {
	public static final int OUTCOME_COMPLETE = 0;
	public static final int OUTCOME_CANCEL = 1;
	public static final int OUTCOME_ERROR = 2;

	private static Context context;
	private static int outcome = OUTCOME_COMPLETE;
	private static final List<Shared> shared = new ArrayList<Shared>();

	/** One share call: the platform's name, its params and the result reported (an OUTCOME_ code). */
	public static class Shared {
		public final String platform;
		public final Platform.ShareParams params;
		public final int result;

		Shared(String platform, Platform.ShareParams params, int result) {
			this.platform = platform;
			this.params = params;
			this.result = result;
		}
	}

	public static void initSDK(Context c) {
		context = c.getApplicationContext();
	}

	static boolean isOnline() {
		ConnectivityManager cm = context == null ? null
				: (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static Platform getPlatform(String name) {
		if (SinaWeibo.NAME.equals(name) || QQ.NAME.equals(name) || QZone.NAME.equals(name)
				|| Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)) {
			return new Platform(name);
		}
		return null;
	}

	/** Result of later shares that have text and a network (OUTCOME_COMPLETE by default). */
	public static synchronized void setOutcome(int o) {
		outcome = o;
	}

	static synchronized int getOutcome() {
		return outcome;
	}

	static synchronized void keep(Shared s) {
		shared.add(s);
	}

	public static synchronized List<Shared> getShared() {
		return new ArrayList<Shared>(shared);
	}

	public static synchronized void clearShared() {
		shared.clear();
	}
}
