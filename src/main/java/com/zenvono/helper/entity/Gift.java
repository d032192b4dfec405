package com.zenvono.helper.entity;

/**
 * 
 * @description 礼包信息
 * <p>
 * <p>
 * 
 * <pre>
 * "id": "3610",
 * "title": "超级雷神 9金币、60块炸弹",
 * "gift": "激活码：XXXXXXXXXXXXXXXX",
 * "typeid": "49",
 * "typename": "新手礼包",
 * "picurl": "...",
 * "androiddownload": "...",
 * "iosdownload": "...",
 * "times": "2015-06-01 - 2015-06-30",
 * "gameid": "14612",
 * "gamename": "超级雷神",
 * "state": "0",
 * "total": "100",
 * "remain": "100",
 * "amount": "100",
 * "position": "安锋数据库"
 * </pre>
 */
public class Gift {
	/**
	 * Field names mirror the sample's JSON keys. id, typeid, state, total, remain and amount are
	 * ints here.
	 */
	public int id;
	public String title;
	public String gift;
	public int typeid;
	public String typename;
	public String picurl;
	public String androiddownload;
	public String iosdownload;
	public String times;
	public String gameid;
	public String gamename;
    public int state;
    public int total;
    public int remain;
    public int amount;
    public String position;
    
    /**
     * These four fields are outside the sample, and toString leaves them out. GiftInfo.getInstance
     * fills getdate and hao_content.
     */
    public String getdate;
    public String haoname;
    public String haoid;
    public String hao_content;
	@Override
	public String toString() {
		return "Gift [id=" + id + ", title=" + title + ", gift=" + gift
				+ ", typeid=" + typeid + ", typename=" + typename + ", picurl="
				+ picurl + ", androiddownload=" + androiddownload
				+ ", iosdownload=" + iosdownload + ", times=" + times
				+ ", gameid=" + gameid + ", gamename=" + gamename + ", state="
				+ state + ", total=" + total + ", remain=" + remain
				+ ", amount=" + amount + ", position=" + position + "]";
	}
    
    
}
