// Stand-in for the Testin agent's network facts (the active network from ConnectivityManager).
package com.testin.agent.entry;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class NetworkInfo2 {
	private final Map<String, Object> m = new LinkedHashMap<String, Object>();

	public NetworkInfo2(boolean connected, String type, String subtype) {
		m.put("connected", connected);
		m.put("type", type);
		m.put("subtype", subtype);
	}

	public JSONObject toJson() {
		return new JSONObject(m);
	}
}
