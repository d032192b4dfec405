package com.zenvono.helper.constants;

/**
 * 关于settings的定义
 * */
public class Settings {
	/**
	 * 发送通知间隔时间，单位毫秒
	 * */
	public static final int NOTIFICATION_INTERVAL = 1300;
}
