/*
 * Reports analytics events through MobclickAgent, tagging each event ID with a prefix that tells
 * whether a user is logged in. The position-based helpers map a tab index to one of the constant
 * IDs and hand it to onEvent, which does the login check and the send.
 */
package com.umeng.analytics.custom;

import android.content.Context;

import com.zenvono.helper.user.UserCore;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计
 *
 */
public class UmengRecorder {
	/**
	 * 前缀直接接在事件 ID 前，例如已登录时的 GAME_RANK 上报为 "login_in_game_rank"。
	 */
	public static final String LoginIn = "login_in_";
	public static final String LoginOut = "login_out_";
	
	public static final String GAME_RECOMMEND = "game_recommend";//推荐
	public static final String GAME_NEWEST = "game_newest";//最新
	public static final String GAME_HOTOPEN = "game_hotopen";//开服表
	public static final String GAME_RANK = "game_rank";//排行榜
	public static final String GAME_INFO = "game_info";//游戏总览
	
	public static final String GIFT_RECOMMED = "gift_recommend";//推荐
	public static final String GIFT_WEED = "gift_weed";//所有礼包
	public static final String GIFT_BOX = "gift_box";//礼包盒
	
	public static final String PAGE_LOGIN = "page_login";//注册登录页面
	
	public static final String MY_SCORE = "my_score";//积分
	public static final String MY_INFO = "my_info";//信息
	public static final String MY_DOWNLOAD = "my_download";//下载管理
	public static final String MY_MSG = "my_msg";//消息中心
	public static final String MY_GIFT = "my_gift";//礼包
	
	public static final String TAB_GAIN = "tab_gain";//福利
	
	public static final String DETAIL_INFO = "detail_info";//游戏详情/信息
	public static final String DETAIL_GIFT= "detail_gift";//游戏详情/礼包
	public static final String DETAIL_WEED = "detail_weed";//游戏详情/密码
	public static final String DETAIL_RANK = "detail_rank";//游戏详情/排行榜
	public static final String DETAIL_GAME = "detail_game";//游戏详情/同类游戏
	
	
	
	/**
	 * 统计事件
	 * @param context
	 * @param eventID
	 */
	public static void onEvent(Context context,String eventID){
		// context 为 null 时什么都不上报。
		if(context != null){
			// 以是否存有用户信息来决定前缀。
			boolean isLogin = UserCore.getInstance().hasUserInfo(context);
			String prefix;
			if(isLogin){
				prefix = LoginIn;
			}else{
				prefix = LoginOut;
			}
			
			MobclickAgent.onEvent(context, prefix + eventID);
		}
	}
	/**
	 * 首页
	 * @param context
	 * @param position
	 */
	public static void eventOnGame(Context context,int position){
		// Positions 0 to 4 map to recommend, newest, server-open list, rank and overview. Any
		// other position keeps eventId null, and the concatenation in onEvent then sends the
		// prefix followed by the text null.
		String eventId=null;
		switch (position) {
		case 0:
			eventId=GAME_RECOMMEND;
			break;
		case 1:
			eventId=GAME_NEWEST;
			break;
		case 2:
			eventId=GAME_HOTOPEN;
			break;
		case 3:
			eventId=GAME_RANK;
			break;
		case 4:
			eventId=GAME_INFO;
			break;

		default:
			break;
		}
		onEvent(context, eventId);
	}
	/**
	 * 礼包
	 * @param context
	 * @param position
	 */
	public static void eventOnGift(Context context,int position){
		// Positions 0 to 2 map to recommend, all gifts and gift box. Other positions pass null on,
		// with the same result as in eventOnGame.
		String eventId=null;
		switch (position) {
		case 0:
			eventId=GIFT_RECOMMED;
			break;
		case 1:
			eventId=GIFT_WEED;
			break;
		case 2:
			eventId=GIFT_BOX;
			break;

		default:
			break;
		}
		onEvent(context, eventId);
	}
	
	
	
}
