// Stand-in for the Testin agent's core: holds the app context, app key and user, and collects
// device and network facts.
package com.testin.agent.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.testin.agent.entry.DeviceInfo;
import com.testin.agent.entry.NetworkInfo2;

public class AgentCore {
	private static AgentCore instance;

	private volatile Context context;
	private volatile String appKey, userInfo;

	public static synchronized AgentCore getInstance() {
		if (instance == null) {
			instance = new AgentCore();
		}
		return instance;
	}

	public void init(Context appContext, String key) {
		context = appContext;
		appKey = key;
	}

	public Context getContext() {
		return context;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String user) {
		userInfo = user;
	}

	public DeviceInfo getDeviceInfo() {
		DisplayMetrics dm = context == null ? new DisplayMetrics() : context.getResources().getDisplayMetrics();
		return new DeviceInfo(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, dm);
	}

	public NetworkInfo2 getNetworkInfo() {
		ConnectivityManager cm = context == null ? null
				: (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		if (ni == null) {
			return new NetworkInfo2(false, "NONE", "");
		}
		return new NetworkInfo2(ni.isConnected(), ni.getTypeName(), ni.getSubtypeName());
	}
}
