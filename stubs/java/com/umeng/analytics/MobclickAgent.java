// Stand-in for Umeng analytics' MobclickAgent: keeps the page calls and events it gets.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	private static final List<String> events = new ArrayList<String>();
	private static final List<String> pages = new ArrayList<String>();

	public static synchronized void onResume(Context context) {
		pages.add("onResume " + context.getClass().getName());
	}

	public static synchronized void onPause(Context context) {
		pages.add("onPause " + context.getClass().getName());
	}

	public static synchronized void onEvent(Context context, String eventId) {
		events.add(eventId);
	}

	/** There are no online parameters to fetch here. */
	public static void updateOnlineConfig(Context context) {
	}

	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(events);
	}

	/** Page calls in order, each "onResume <class name>" or "onPause <class name>". */
	public static synchronized List<String> getPageCalls() {
		return new ArrayList<String>(pages);
	}

	public static synchronized void clear() {
		events.clear();
		pages.clear();
	}
}
