/*
 * Checks DataCache against the game rows that DBOperatorHelper writes. A stored row must appear in
 * the cache, and updates must change the cached copy. Reads must close their cursors, and a
 * package check must leave the shared connection open. A package rename must be stored, and a list
 * merge must keep the stored file name. storedGame inserts game 101 with its title and download
 * link, plus an optional file name.
 */
package com.zenvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;

import com.zenvono.helper.db.DBOperatorHelper;
import com.zenvono.helper.entity.Game4DB;
import com.zenvono.helper.entity.GameInfo;

public class DataCacheTest extends AppTestBase {

	private Game4DB storedGame(String fileName) {
		Game4DB game = new Game4DB();
		game.id = "101";
		game.title = "三国战魂";
		game.androiddownload = "http://dl.stubcdn.example/apk/com.stubgames.sanguozhanhun.apk";
		DBOperatorHelper.getInstance(app).insert(game, fileName, 0, 0, 0, true);
		return game;
	}

	@Test
	public void theCacheHoldsEachStoredRowAsItIsWrittenAndChanged() {
		storedGame(null);
		assertEquals("三国战魂", DataCache.getInstance().query(app, "101").title);

		ContentValues cv = new ContentValues();
		cv.put("gm_status", 1);
		cv.put("gm_download_percentage", 40);
		// The status of 1 and percentage of 40 must show up in the cached object's status and
		// precent fields, so the cache has to be refreshed on write, not only on first read.
		DBOperatorHelper.getInstance(app).updata(cv, "101", true);
		Game4DB cached = DataCache.getInstance().query(app, "101");
		assertEquals(1, cached.status);
		assertEquals(40, cached.precent);
	}

	@Test
	public void readingRowsIntoTheCacheLeavesNoCursorOpen() {
		// A cursor left unclosed by the insert or the update adds a close-guard error, so an
		// unchanged count means every cursor was closed.
		int open = ShadowCloseGuard.getErrors().size();
		storedGame(null);
		DBOperatorHelper.getInstance(app).updata(new ContentValues(), "101", true);
		assertEquals(open, ShadowCloseGuard.getErrors().size());
	}

	@Test
	public void aPackageCheckLeavesTheSharedDatabaseOpenForOthers() {
		// isHaveData must not close the connection that getConnection handed out, because other
		// callers share it.
		SQLiteDatabase inUse = DBOperatorHelper.getInstance(app).getConnection();
		DBOperatorHelper.getInstance(app).isHaveData("com.stubgames.sanguozhanhun");
		assertTrue(inUse.isOpen());
	}

	@Test
	public void anInstallThatRenamesThePackageIsStored() {
		storedGame(null);
		ContentValues cv = new ContentValues();
		cv.put("gm_package_name", "com.stubgames.sanguozhanhun");
		DBOperatorHelper.getInstance(app).updata(cv, "101", true);

		// The same ContentValues now carries the new package name. updataByPackageName has to find
		// the row by the old name and report success.
		cv.put("gm_package_name", "com.stubgames.sanguozhanhun.hd");
		assertTrue(DBOperatorHelper.getInstance(app).updataByPackageName(cv,
				"com.stubgames.sanguozhanhun", true));
	}

	@Test
	public void aListMergedWithTheCacheKeepsTheStoredFileName() {
		Game4DB game = storedGame("sanguozhanhun.apk");
		GameInfo page = new GameInfo();
		page.list = new ArrayList<Game4DB>();
		page.list.add(new Game4DB(game));
		// replaceWithCache merges the page list with DataCache.games. Afterwards the cached entry
		// for 101 must still hold the file name given at insert.
		page.replaceWithCache(app, DataCache.games);
		assertEquals("sanguozhanhun.apk", DataCache.getInstance().query(app, "101").fileName);
	}
}
