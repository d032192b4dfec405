package com.zenvono.helper.entity;

import android.content.Context;

import com.zenvono.helper.db.DBOperatorHelper;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/*
{
            "id": "81001",
            "gamename": "行动要塞",
            "kaifashang": "智明星通",
            "youxiticai": "战略",
            "youxihuamian": "2D",
            "picurl": "...",
            "youximoshi": "中文",
            "kftime": "xxxxxxxxxx",
            "kfname": "开服名称",
            "yunyingshang": "xxxxx",
            "yunyingzhuangtai": "xxxxx",
            "androiddownload": "...",
            "iosdownload": "...",
            "size": 0,
            "downloads": xx
        },
 */

public class HotOpenGames {
	
	/**
	 * A page of games. isover is held as an int.
	 */
	public List<Game4DB> list;
	
	public int isover;

	@Override
	public String toString() {
		return "HotOpenGames [list=" + list + ", isover=" + isover + "]";
	}
	
	/*
	* @name replaceWithCache
	* @describe 更换缓存中的内容 主要是更换开服信息的集合
	* @param Context context 上下文
	* @param ConcurrentHashMap<String, Game4DB>  缓存信息的集合
	* */
	public void replaceWithCache(Context context,
			ConcurrentHashMap<String, Game4DB> gameMap) {
		// Listed games keep their server data but take progress, offset, package name, file name and
		// status from the cached entry with the same id. When context is non-null, each merged game is
		// written back to its database row.
		if (list != null && gameMap != null) {
			for (int i = 0; i < list.size(); i++) {
				String tempkey = list.get(i).id;

				if (gameMap.containsKey(tempkey)) {
					Game4DB tempCacheGame = gameMap.get(tempkey);
					Game4DB tempNetGame = list.get(i);

					tempNetGame.replaceCacheInfo(tempCacheGame);

					// 更新数据库中该游戏的记录
					if (context != null) {
						DBOperatorHelper.getInstance(context).updata(
								tempNetGame.getDBContentValue(), tempNetGame.id, true);// 替换为最终值
					}

				}

			}

		}

	}
	
	
	/**
	 * Adds server-opening and publisher fields to CoinGame. Game4DB builds on this class, but of
	 * these fields only gamename reaches the database, as the gm_name fallback.
	 */
	public static class HotOpenGame extends CoinGames.CoinGame
	{
		public String gamename;
		public String kaifashang;
		public String youxiticai;
		public String youxihuamian;
		public String youximoshi;
		public String kftime;
		public String kfname;
		public String yunyingshang;
		public String yunyingzhuangtai;
		
		public HotOpenGame()
		{
			super();
		}
		
		public HotOpenGame(Game game)
		{
			super(game);
		}

		@Override
		public String toString() {
			return "HotOpenGame [gamename=" + gamename + ", kaifashang="
					+ kaifashang + ", youxiticai=" + youxiticai
					+ ", youxihuamian=" + youxihuamian + ", youximoshi="
					+ youximoshi + ", kftime=" + kftime + ", kfname=" + kfname
					+ ", yunyingshang=" + yunyingshang + ", yunyingzhuangtai="
					+ yunyingzhuangtai + "]";
		}
		
		
	}
}
