package com.zenvono.helper.entity;

import android.content.Context;

import com.zenvono.helper.db.DBOperatorHelper;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 {   "list": [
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
            "amount_condition_name" :"最近一周新玩家",
            "amount_condition_time" :"7日内",
            "amount_condition_type" :"1",
            "amount":"什么鬼赞助金额" ,
            "androiddownload": "...",
            "iosdownload": "...",
            "size": 0,
            "downloads": xx,
            "version":xxxx,
            "content":"xxxx"
        },
    ],
    "isover" : {1,0}
}
 */
public class CoinGames {
	public List<Game4DB> list;
	public int isover;


	/**
	 * For each listed game whose id is in gameMap, local download state is copied from the cached
	 * entry. When context is non-null, the merged values are written to that id's database row.
	 * Games absent from the map are left untouched, and a null list or map does nothing.
	 */
	public void replaceWithCache(Context context,
			ConcurrentHashMap<String, Game4DB> gameMap) {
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
								tempNetGame.getDBContentValue(), tempNetGame.id,true);// 替换为最终值
					}

				}

			}

		}

	}
	
	/**
	 * Adds the sponsorship fields to Game. amount_condition_time and amount_condition_type are
	 * ints here.
	 */
	public static class CoinGame extends Game
	{
		public String amount_condition_name;
		public int amount_condition_time;
		public int amount_condition_type;
		public String amount;
		
		public CoinGame()
		{
			super();
		}
		
		public CoinGame(Game game)
		{
			super(game);
		}
	}
}
