// Stand-in for the Testin agent's crash store: one JSON file per record under files/testin.
package com.testin.agent.utils;

import android.content.Context;

import com.testin.agent.base.AgentCore;
import com.testin.agent.common.Logger;
import com.testin.agent.db.CrashRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CrashStorage {
	private static int seq;

	/** The folder of stored records, one JSON file (the message text) per record. */
	public static File dir(Context c) {
		return new File(c.getFilesDir(), "testin");
	}

	public static synchronized void save(Context c, CrashRecord record) {
		File dir = dir(c);
		dir.mkdirs();
		File f = new File(dir, "crash_" + System.currentTimeMillis() + "_" + (++seq) + ".json");
		try {
			OutputStream out = new FileOutputStream(f);
			try {
				out.write(toMessage(record).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Logger.error("crash record not saved: " + e);
		}
	}

	/** The record's JSON with the app key and user the agent was given. */
	public static String toMessage(CrashRecord record) {
		JSONObject json = record.toJson();
		AgentCore core = AgentCore.getInstance();
		try {
			json.put("appKey", core.getAppKey());
			json.put("userInfo", core.getUserInfo());
		} catch (JSONException e) {
			Logger.error("crash message: " + e);
		}
		return json.toString();
	}

	public static JSONArray getLogInfo() {
		return new JSONArray(Logger.recentLines());
	}
}
