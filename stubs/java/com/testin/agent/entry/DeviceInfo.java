// Stand-in for the Testin agent's device facts (android.os.Build and the display).
package com.testin.agent.entry;

import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceInfo {
	private final Map<String, Object> m = new LinkedHashMap<String, Object>();

	public DeviceInfo(String manufacturer, String model, String release, int sdkInt, DisplayMetrics dm) {
		m.put("manufacturer", manufacturer);
		m.put("model", model);
		m.put("release", release);
		m.put("sdkInt", sdkInt);
		m.put("width", dm.widthPixels);
		m.put("height", dm.heightPixels);
		m.put("densityDpi", dm.densityDpi);
	}

	public JSONObject toJson() {
		return new JSONObject(m);
	}
}
