package com.zenvono.helper.entity;

/**
 * 
 * @description 礼包信息
 * <p>
 * <p>
 * 
 * <pre>
 * "gameinfo"	游戏信息（数组）
 * "gift"	礼包无
 * "content"	礼包无
 * "exchange"	游戏专享内容
 * "instruction"	详细说明
 * 
 * <b>gameinfo</b>
 * 字段	说明
"haoname": "",
"gift": 1,
"starttime": "xxxxxxxxxx",
"endtime": "xxxxxxxxxx",
"total": 180,礼包总数
"remain": 70,礼包剩余
"amount": 888000,游戏总赞助额
"position": 21,排名位置
"gamerank":  22222距第一名游戏
"gamename": "绝世武神",游戏名称
"picurl": "thumb",游戏icon
"kaifashang": "乐豆",开发商
"yunyingshang": "乐豆",
"youxiticai": "格斗",
"youxihuamian": "2D",
"youximoshi": "角色扮演",
"androiddownload": "文件url",
"iosdownload": "文件url",
"size": "100M",


 * </pre>
 */
public class GiftDetailInfo {
	public GameDetail gameinfo;
	public String gift;
	public String content;
	public String exchange;
	public String instruction;

	@Override
	public String toString() {
		return "GiftDetailInfo [gameinfo=" + gameinfo + ", gift=" + gift
				+ ", content=" + content + ", exchange=" + exchange
				+ ", instruction=" + instruction + "]";
	}

	/**
	 * @describe 获取一个Game4DB的实例对象<br>
	 *           该游戏实例的icon 要注意更换
	 */
	public Game4DB getGame4DB(String id) {
		// gameinfo must be set. Only the name, icon, download address and size are copied. The id
		// comes from the argument, not from gameinfo.
		Game4DB game4dB = new Game4DB();

		game4dB.gamename = this.gameinfo.gamename;
		game4dB.id = id;
		game4dB.picurl = this.gameinfo.picurl;
		game4dB.androiddownload = this.gameinfo.androiddownload;
		game4dB.size = this.gameinfo.size;
		
		return game4dB;

	}

	/**
	 * Game block of the gift detail response. total, amount and position are strings, while
	 * remain, gameid and id are ints. toString leaves out gameid and id.
	 */
	public static class GameDetail {

		public String haoname;
		public String gift;
		public String starttime;
		public String endtime;
		public String total;
		public int remain;
		public String amount;
		public String position;
		public String gamename;
		public String picurl;
		public String kaifashang;
		public String yunyingshang;
		public String youxiticai;
		public String youxihuamian;
		public String youximoshi;
		public String androiddownload;
		public String iosdownload;
		public String size;

		public int gameid;
		public int id;

		@Override
		public String toString() {
			return "GameDetail [haoname=" + haoname + ", gift=" + gift
					+ ", starttime=" + starttime + ", endtime=" + endtime
					+ ", total=" + total + ", remain=" + remain + ", amount="
					+ amount + ", position=" + position + ", gamename="
					+ gamename + ", picurl=" + picurl + ", kaifashang="
					+ kaifashang + ", yunyingshang=" + yunyingshang
					+ ", youxiticai=" + youxiticai + ", youxihuamian="
					+ youxihuamian + ", youximoshi=" + youximoshi
					+ ", androiddownload=" + androiddownload + ", iosdownload="
					+ iosdownload + ", size=" + size + "]";
		}

	}
}
