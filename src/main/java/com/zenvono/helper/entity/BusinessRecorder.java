/*
 * Holds a transaction record response: a list of records, each with an amount, a time, a note, a
 * game id and a picture, plus the account, spend and isiver values read beside the list.
 */
package com.zenvono.helper.entity;

import java.util.List;

/**
"list": [
{
	"amount": "4",
	"time": "1433913302",
	"usernote": "使用金币购买了 金庸群侠传3D"
	"gameid": "22583",
	"picurl": "..."
}
],
"account": "666",
"spend": "888",
"isiver" : 0
*/
public class BusinessRecorder{
	public List<Recoder> list;
	public String account;
	public String spend;
	public int isiver;
	/**
	 * One record; its values stay strings exactly as they appear in the JSON.
	 */
	public static class Recoder{
		public String amount;
		public String time;
		public String usernote;
		public String gameid;
		public String picurl;
		
		
		@Override
		public String toString() {
			return "Recoder [amount=" + amount + ", time=" + time
					+ ", usernote=" + usernote + ", gameid=" + gameid
					+ ", picurl=" + picurl + "]";
		}
		
		
	
	}
	
	@Override
	public String toString() {
		return "BusinessRecorder [list=" + list + ", account=" + account
				+ ", spend=" + spend + ", isiver=" + isiver + "]";
	}

}
