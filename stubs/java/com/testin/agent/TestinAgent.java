// Stand-in for the Testin crash agent's entry class: keeps the app context and installs
// the app's own CrashHandler; page calls record the running state.
package com.testin.agent;

import android.content.Context;

import com.testin.agent.base.AgentCore;
import com.testin.agent.common.AgentControl;
import com.testin.agent.crash.CrashHandler;
import com.testin.agent.utils.SystemUtils;

public class TestinAgent {
	public static void init(Context context, String appKey) {
		Context app = context.getApplicationContext();
		AgentCore.getInstance().init(app, appKey);
		AgentControl.start();
		CrashHandler handler = CrashHandler.getInstance();
		// Installed once: a second init must not make the handler its own previous handler.
		if (Thread.getDefaultUncaughtExceptionHandler() != handler) {
			handler.init(app);
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	public static void setUserInfo(String userInfo) {
		AgentCore.getInstance().setUserInfo(userInfo);
	}

	public static void onResume(Context context) {
		SystemUtils.setState("resumed " + context.getClass().getName());
	}

	public static void onStop(Context context) {
		SystemUtils.setState("stopped " + context.getClass().getName());
	}
}
