/*
 * Turns a gift list JSON string into a GiftInfo whose list holds one Gift per array entry. Only
 * list is filled; isover and gamedetail keep their defaults.
 */
package com.zenvono.helper.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 礼包信息
 * <p>
 * <p>
 * 
 * <pre>
 * "gift": 123,
"taohaocount": 10,
"picurl":"...",
gamedetail{
"gameid": "100022",
"gamename": "疯狂猜车",
"picurl": "...",
"size": "10M",
"downloads": "11万",
"androiddownload": "...",
"iosdownload": "..."
},
list" : [
{"haoid" : "861",
"haoname":"老玩家专用， 不怕死就来拿",
"gift":"激活码：XCVHER5412254，x，x",
"title":"中世纪",
"times":"2014/2/3 - 2014/12/2",
"typename":"新手礼包",
"state":0,
"amount":100,
"remain":200,
"total":""
"getdate":"购买日期：十天前"
"exchange":备注
"hao_content":appstore ID：xxxx，密码：：xxx
}
]
 * </pre>
 */
public class GiftInfo {

   
	public List<Gift> list;
	public int isover;
	public RelationGame gamedetail;
	
	@Override
	public String toString() {
		// Labels the list field as gifts in the output.
		return "GiftInfo [gifts=" + list + ", isover=" + isover + "]";
	}

	/**
	 * Reads six fields of each entry: hao_content, getdate, title, times, gamename and picurl. On
	 * a JSONException the gifts parsed before the error are kept and the object is still returned,
	 * so callers get a partial list rather than null.
	 */
	static public GiftInfo getInstance(String jsonStr) {
		GiftInfo giftInfo = new GiftInfo();
		giftInfo.list = new ArrayList<Gift>();
		Gift gift;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			JSONArray gifts = jsonObject.getJSONArray("list");
			for (int i = 0; i < gifts.length(); i++) {
				gift = new Gift();
				// getString throws when a key is absent, which abandons this entry and all later
				// ones.
				gift.hao_content = gifts.getJSONObject(i).getString("hao_content");
				gift.getdate = gifts.getJSONObject(i).getString("getdate");
				gift.title = gifts.getJSONObject(i).getString("title");
				gift.times = gifts.getJSONObject(i).getString("times");
				gift.gamename = gifts.getJSONObject(i).getString("gamename");
				gift.picurl = gifts.getJSONObject(i).getString("picurl");
				giftInfo.list.add(gift);
			}
			return giftInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return giftInfo;

	}
	
	/**
	 * Plain holder for the game details part of the JSON; getInstance never fills it.
	 */
	static public class RelationGame
	{
		public String gameid;
		public String gamename;
		public String picurl;
		public String size;
		public String downloads;
		public String androiddownload;
		public String iosdownload;
		
		
	}
}
