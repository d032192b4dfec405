/*
 * Relays database operation events (operation type plus game id) to every registered listener on
 * the main thread. getInstance builds a new main-looper Handler each time it is called. It must
 * run before operated, which posts the event through that shared static handler. Listeners are
 * held in a static map keyed by the tag they were registered with.
 */
package com.zenvono.helper.db;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DBObserver {
	/**
	 * 数据库操作接口
	 * */
	public static interface OperationOb {
		public void onOperationComplete(BaseOperator baseOperator, String gameId);
	}

	/**
	 * 数据库操作枚举类
	 * */
	public enum BaseOperator {
		INSERT, DELETE, UPDATA, QUERY
	}

	private static Handler handler;

	public static class OperatorMsg {
		public BaseOperator baseOperator;
		public String gameId;
	}

	/**
	 * Registering under an existing tag replaces its listener. The concurrent map lets listeners
	 * be added or removed while a dispatch iterates over it.
	 */
	private static ConcurrentHashMap<Object, OperationOb> operationObs = new ConcurrentHashMap<Object, OperationOb>();
	private static DBObserver dbObserver = new DBObserver();

	public static DBObserver getInstance(Context context) {
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Set<Map.Entry<Object, OperationOb>> sets = operationObs.entrySet();
				for (Map.Entry<Object, OperationOb> entry : sets) {
					if (msg.obj instanceof OperatorMsg) {
						OperatorMsg operatorMsg = (OperatorMsg) msg.obj;
						entry.getValue().onOperationComplete(
								operatorMsg.baseOperator, operatorMsg.gameId);
					}
				}
			}
		};
		return dbObserver;
	}

	public  void registOperationOb(Object tag, OperationOb operationOb) {
		operationObs.put(tag, operationOb);
	}

	public  void unRegistOperationOb(Object tag) {
		operationObs.remove(tag);
	}

	public  void operated(BaseOperator baseOperator,String gameId) {
		Message msg = handler.obtainMessage();
		OperatorMsg operatorMsg = new OperatorMsg();
		operatorMsg.baseOperator = baseOperator;
		operatorMsg.gameId = gameId;
		msg.obj = operatorMsg;
		handler.sendMessage(msg);
	}
}
