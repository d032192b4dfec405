// Stand-in for the Testin agent's system facts: running state, CPU, memory and package.
package com.testin.agent.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.testin.agent.base.AgentCore;
import com.testin.agent.common.AgentControl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class SystemUtils {
	private static String state;
	private static String thread;
	private static long time;

	/** Notes the moment and thread; a non-null state also replaces the last one. Ignored once stopped. */
	public static synchronized void setState(String s) {
		if (!AgentControl.isRunning()) {
			return;
		}
		if (s != null) {
			state = s;
		}
		thread = Thread.currentThread().getName();
		time = System.currentTimeMillis();
	}

	public static synchronized String getRunningState() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("state", state);
		m.put("thread", thread);
		m.put("time", time);
		return new JSONObject(m).toString();
	}

	public static JSONObject getCpuInfo() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("processors", Runtime.getRuntime().availableProcessors());
		JSONArray lines = new JSONArray();
		try {
			BufferedReader r = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				String line;
				while (lines.length() < 8 && (line = r.readLine()) != null) {
					lines.put(line);
				}
			} finally {
				r.close();
			}
		} catch (IOException e) {
			// not readable here: only the processor count is known
		}
		m.put("cpuinfo", lines);
		return new JSONObject(m);
	}

	public static JSONObject getMemoryInfo() {
		Runtime rt = Runtime.getRuntime();
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("maxMemory", rt.maxMemory());
		m.put("totalMemory", rt.totalMemory());
		m.put("freeMemory", rt.freeMemory());
		Context c = AgentCore.getInstance().getContext();
		ActivityManager am = c == null ? null : (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			m.put("availMem", mi.availMem);
			m.put("totalMem", mi.totalMem);
			m.put("threshold", mi.threshold);
			m.put("lowMemory", mi.lowMemory);
		}
		return new JSONObject(m);
	}

	/** The app's package, versionName and versionCode as JSON text. */
	public static String getSdkVersion(Context c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("package", c.getPackageName());
		try {
			PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			m.put("versionName", pi.versionName);
			m.put("versionCode", pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// only the package name is known
		}
		return new JSONObject(m).toString();
	}
}
