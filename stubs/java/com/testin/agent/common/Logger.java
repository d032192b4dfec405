// Stand-in for the Testin agent's logger: android.util.Log plus the most recent lines.
package com.testin.agent.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Logger {
	private static final String TAG = "TestinAgent";
	private static final int MAX_LINES = 50;
	private static final LinkedList<String> recent = new LinkedList<String>();

	public static void error(String msg) {
		Log.e(TAG, msg);
		synchronized (recent) {
			recent.add(System.currentTimeMillis() + " E " + msg);
			if (recent.size() > MAX_LINES) {
				recent.removeFirst();
			}
		}
	}

	public static List<String> recentLines() {
		synchronized (recent) {
			return new ArrayList<String>(recent);
		}
	}
}
