/*
 * Handles push broadcasts from the JPush SDK, and only an opened notification leads to any action.
 * It reads a JSON extra with "type" and "id". It then starts an activity through an implicit
 * intent made of a fixed action plus one category per kind of target. Finally it reports the open
 * back to JPush.
 */
package com.zenvono.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zenvono.framework.utils.LogUtil;
import com.zenvono.game.info.details.NewsDetailsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgReceiver extends BroadcastReceiver {
	private static final String TAG = "PushMsgReceiver";
	private static final String ACTION = "com.zenvono.android.intent.VIEW_DETAILS";

	private static final String CATEGORY_GAME = "com.zenvono.android.intent.category.GAME_DETAILS";
	private static final String CATEGORY_GIFT = "com.zenvono.android.intent.category.GIFT_DETAILS";
	private static final String CATEGORY_NEWS = "com.zenvono.android.intent.category.NEWS_DETAILS";
	private static final String CATEGORY_UPDATA = "com.zenvono.android.intent.category.UPDATE";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		LogUtil.d(TAG, "onReceive - " + intent.getAction());

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// registration id broadcasts are ignored

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			LogUtil.d(TAG, "收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			LogUtil.d(TAG, "收到了通知");

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			LogUtil.d(TAG, "用户点击打开了通知");
			Intent i = new Intent(ACTION);
			// A receiver context is not an activity, so starting an activity from it needs a new
			// task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogUtil.d(TAG, "extra--json" + extra);
			try {
				JSONObject jo = new JSONObject(extra);
				// getString throws JSONException when a key is missing; then no activity starts,
				// but the open is still reported below.
				String type = jo.getString("type");
				String id = jo.getString("id");
				// An empty type or id falls back to the update screen.
				if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
					i.addCategory(CATEGORY_UPDATA);
					context.startActivity(i);
				} else {
					// Type matching ignores case, so "Game" and "GAME" both pick the game
					// category; for example {"type":"news","id":"42"} opens news details with id
					// "42".
					if (type.equalsIgnoreCase("game")) {
						i.addCategory(CATEGORY_GAME);
						i.putExtra("gameId", id);
						context.startActivity(i);
					} else if (type.equalsIgnoreCase("news")) {
						i.addCategory(CATEGORY_NEWS);
						i.putExtra(NewsDetailsActivity.NEWSID, id);
						context.startActivity(i);
					} else if (type.equalsIgnoreCase("gift")) {
						i.addCategory(CATEGORY_GIFT);
						// Unlike the game and news ids, the gift id is passed as an Integer extra,
						// so it must be numeric.
						i.putExtra("id", Integer.valueOf(id));
						context.startActivity(i);
					} else {
						i.addCategory(CATEGORY_UPDATA);
						context.startActivity(i);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

		} else {
			LogUtil.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

}
