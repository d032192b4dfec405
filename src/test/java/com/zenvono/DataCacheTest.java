package com.zenvono;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import org.junit.Test;

import com.zenvono.helper.db.DBOperatorHelper;
import com.zenvono.helper.entity.Game4DB;

public class DataCacheTest extends AppTestBase {

	@Test
	public void theCacheHoldsEachStoredRowAsItIsWrittenAndChanged() {
		Game4DB game = new Game4DB();
		game.id = "101";
		game.title = "三国战魂";
		game.androiddownload = "http://dl.stubcdn.example/apk/com.stubgames.sanguozhanhun.apk";
		DBOperatorHelper.getInstance(app).insert(game, null, 0, 0, 0, true);
		assertEquals("三国战魂", DataCache.getInstance().query(app, "101").title);

		ContentValues cv = new ContentValues();
		cv.put("gm_status", 1);
		cv.put("gm_download_percentage", 40);
		DBOperatorHelper.getInstance(app).updata(cv, "101", true);
		Game4DB cached = DataCache.getInstance().query(app, "101");
		assertEquals(1, cached.status);
		assertEquals(40, cached.precent);
	}
}
