package com.zenvono.helper.entity;

import java.util.Arrays;
import java.util.List;

/**
{
    "gamename": "行动要塞",
    "youxijietu_all": "",
    "zuixinbanben": "v1.157.0.12574",
    "zhichiyuyan": "中文",
    "kaifashang": "智明星通",
    "youximoshi": "角色扮演",
    "youxiticai": "战略",
    "description": "",
    "content": "***************",
    "androiddownload": "..."
    "views": "69",
    "downloads": "1",
    "tag": [
        "角色扮演",
        "武侠",
        "豪华游戏",
        "角色扮演",
        "角色扮演",
        "角色扮演",
        "角色扮演",
        "角色扮演",
        "角色扮演",
        "角色扮演"
    ],
    "size": "30Mb",
    "starttime": 1432728547,
    "similar_game": [
        {
            "id": "6095",
            "type": "游戏",
            "title": "1029 斗破英雄之龙族勇者 刀攻版",
            "icon": "...",
            "url": "..."
        },
        
    ]
}
*/
public class GameDetails extends Game4DB{
	/**
	 * Detail response for one game. It extends Game4DB, so it can be passed wherever a Game4DB is
	 * expected.
	 */
	public List<GameScreenshot> youxijietu_all;
	public String zuixinbanben;
	public String zhichiyuyan;
	public String description;
	//浏览数
	public int views;
	/**
	 * Values may repeat, as in the sample above. toString prints them with Arrays.toString.
	 */
	public String tag[];
	public List<Game4DB> similar_game;
	/**
	 * inputime and score are not in the sample, and toString leaves them out.
	 */
	public String inputime;
	public float score;
	
	@Override
	public String toString() {
		return "GameDetails [gamename=" + gamename + ", youxijietu_all="
				+ youxijietu_all + ", zuixinbanben=" + zuixinbanben
				+ ", zhichiyuyan=" + zhichiyuyan + ", kaifashang=" + kaifashang
				+ ", youximoshi=" + youximoshi + ", youxiticai=" + youxiticai
				+ ", description=" + description + ", content=" + content
				+ ", views=" + views + ", tag=" + Arrays.toString(tag)
				+ ", similar_game=" + similar_game + "]";
	}


	/**
	 * One screenshot entry: its file address and file name.
	 */
	public static class GameScreenshot
	{
		public String fileurl;
		public String filename;
		@Override
		public String toString() {
			return "GameScreenshot [fileurl=" + fileurl + ", filename="
					+ filename + "]";
		}
		
	}
	
	
}
