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
            "androiddownload": "...",
            "iosdownload": "...",
            "size": 0,
            "downloads": xx
        },
    ],
    "isover" : {1,0}
}
 */
public class GameInfo {

	@Override
	public String toString() {
		return "GameInfo [list=" + list + ", isover=" + isover + "]";
	}
	/**
	 * Same shape as HotOpenGames: a page of games plus isover.
	 */
	public List<Game4DB> list;
	public int isover;
	
	/**
	 * Same merge as HotOpenGames.replaceWithCache. Cached download state is copied onto listed
	 * games with a matching id, and each merged game is saved when context is non-null.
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
								tempNetGame.getDBContentValue(), tempNetGame.id, true);// 替换为最终值
					}

				}

			}

		}

	}

	

}
