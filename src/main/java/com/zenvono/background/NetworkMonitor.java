/*
 * A receiver that reports only loss of network: on each broadcast it checks the active network,
 * and if none is connected it posts an empty message to the handler given at construction, while a
 * regained network sends nothing.
 */
package com.zenvono.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zenvono.framework.utils.NetworkUtil;
import com.zenvono.helper.constants.Msg;

/**
 * Tells the handler Msg.MSG_NETWORK_UNAVAILABLE when a connectivity change leaves no network.
 */
public class NetworkMonitor extends BroadcastReceiver {
	private Handler handler;

	public NetworkMonitor(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast this receiver is registered for starts the check, and the intent itself is
		// not read.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			handler.sendEmptyMessage(Msg.MSG_NETWORK_UNAVAILABLE);
		}
	}
}
