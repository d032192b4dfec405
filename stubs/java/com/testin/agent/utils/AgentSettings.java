// Stand-in for the Testin agent's settings, read from the app's "testin_agent" preferences.
package com.testin.agent.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AgentSettings {
	public static final String PREFS = "testin_agent";

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 0 sends a crash report, 1 only stores it. */
	public static int getCrashMode(Context c) {
		return prefs(c).getInt("crash_mode", 0);
	}

	public static int getTimeout(Context c) {
		return prefs(c).getInt("timeout", 10000);
	}

	public static int getUploadFlag(Context c) {
		return prefs(c).getInt("upload_flag", 0);
	}
}
