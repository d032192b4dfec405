/*
 * Checks GameDetailsActivity for game ids served by ApiServer. It covers the bound detail texts
 * and rating, and the screenshot strip whose click opens GameBigPicActivity with an ImageInfo. It
 * also checks the gift and share buttons with their extras and a download button that reflects a
 * DataCache entry. Offline retry and the no-data state in the empty view are covered too. Each
 * launch passes the id under GAMEID, and the test polls for the game name because details arrive
 * asynchronously.
 */
package com.zenvono.game.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import cn.sharesdk.ShareDialogActivity;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.DataCache;
import com.zenvono.framework.utils.PhoneUtil;
import com.zenvono.helper.entity.Game4DB;
import com.zenvono.helper.gift.detail.RelationGiftActivity;

public class GameDetailsActivityTest extends AppTestBase {

	private GameDetailsActivity open(String gameId) {
		return launch(GameDetailsActivity.class,
				new Intent(app, GameDetailsActivity.class).putExtra(GameDetailsActivity.GAMEID, gameId));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The name in tv_name is taken as the sign that the details have been bound.
	 */
	private void waitForName(final GameDetailsActivity activity, final String name) throws Exception {
		waitUntil("the details of " + name, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return name.equals(text(activity.getWindow().getDecorView(), R.id.tv_name));
			}
		});
	}

	@Test
	public void detailsShowTheGameAndOpenItsPictureGiftsAndShare() throws Exception {
		final GameDetailsActivity activity = open("101");
		waitForName(activity, "三国战魂");
		View root = activity.getWindow().getDecorView();
		List<String> texts = visibleTexts(root);
		// The expected day is built from epoch seconds times 1000 with the default time zone
		// rather than written out.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(1735106400L * 1000));
		// Each value only has to appear somewhere among the visible texts, not in a given view.
		for (String expected : new String[] { "48.5 MB", "52310次下载", "三国", "策略", "30", "下载",
				"游戏类型 : 角色扮演", "游戏题材 : 三国", "最新版本 ： 2.3.1", "更新时间 ： " + day }) {
			assertTrue(expected + " in " + texts, texts.contains(expected));
		}
		assertTrue(text(root, R.id.tv_game_intro).startsWith("群雄逐鹿的三国国战"));
		// Rating compared within 0.01.
		assertEquals(4.6f, ((RatingBar) root.findViewById(R.id.game_heat)).getRating(), 0.01f);

		final ViewGroup shots = (ViewGroup) root.findViewById(R.id.scrollView_content);
		waitUntil("the screenshots", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shots.getChildCount() == 3;
			}
		});
		PhoneUtil.init(activity); // as the app does at its start
		shots.getChildAt(0).performClick();
		Intent big = nextStartedActivity();
		assertEquals(GameBigPicActivity.class.getName(), big.getComponent().getClassName());
		// The screenshot click passes an ImageInfo as a serializable extra pointing at one of game
		// 101's shots.
		ImageInfo info = (ImageInfo) big.getSerializableExtra("imageInfo");
		assertTrue(info.pic_url.startsWith("http://img.stubcdn.example/shot/101_"));
		// Launched by hand from the recorded intent, as with other started screens.
		final ImageView pic = (ImageView) launch(GameBigPicActivity.class, big).findViewById(R.id.iv_pic);
		waitUntil("the big picture", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pic.getDrawable() instanceof BitmapDrawable;
			}
		});
		// The picture's parent must have a positive layout width.
		assertTrue(((View) pic.getParent()).getLayoutParams().width > 0);

		root.findViewById(R.id.iv_block).performClick();
		Intent gifts = nextStartedActivity();
		assertEquals(RelationGiftActivity.class.getName(), gifts.getComponent().getClassName());
		assertEquals("101", gifts.getStringExtra("gameid"));

		root.findViewById(R.id.iv_share).performClick();
		Intent share = nextStartedActivity();
		assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(2, share.getIntExtra("code", 0));
		assertEquals("三国战魂", share.getStringExtra("key_gamename"));
		assertEquals("http://www.stubgames.example/game/101.html", share.getStringExtra("key_url"));
		assertEquals("http://img.stubcdn.example/icon/101.png", share.getStringExtra("key_pic_url"));
	}

	@Test
	public void downloadButtonShowsTheStateInTheDownloadCache() throws Exception {
		// Seeds DataCache before launch. Game 103 with status 2 and precent 40 must show "继续", a
		// bar at 40 and a hidden amount row.
		Game4DB stored = new Game4DB();
		stored.id = "103";
		stored.androiddownload = "http://dl.stubcdn.example/apk/com.stubgames.wuxiajianghu.apk";
		stored.status = 2;
		stored.precent = 40;
		DataCache.games.put("103", stored);
		GameDetailsActivity paused = open("103");
		waitForName(paused, "武侠江湖");
		assertEquals("继续", text(paused.getWindow().getDecorView(), R.id.btn_status));
		ProgressBar progress = (ProgressBar) paused.findViewById(R.id.progressbar);
		assertTrue(progress.isShown());
		assertEquals(40, progress.getProgress());
		assertEquals(View.GONE, ((View) paused.findViewById(R.id.tv_amount).getParent()).getVisibility());

		// Game 101 has no cache entry, so the button starts at "下载", and a click on its group
		// shows "队列中" at once.
		GameDetailsActivity fresh = open("101");
		waitForName(fresh, "三国战魂");
		View root = fresh.getWindow().getDecorView();
		assertEquals("下载", text(root, R.id.btn_status));
		root.findViewById(R.id.btn_group).performClick();
		assertEquals("队列中", text(root, R.id.btn_status));
	}

	@Test
	public void offlineShowsRetryAndAnUnknownGameShowsNoData() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		final GameDetailsActivity activity = open("101");
		// The offline hint lives in the activity's empty view, while the download group stays
		// hidden.
		final View noNet = activity.getEmptyView().findViewById(R.id.no_net);
		waitUntil("the offline hint", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return noNet.isShown();
			}
		});
		assertFalse(activity.findViewById(R.id.btn_group).isShown());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Clicking the hint with the network back loads the details, and the empty view gives way.
		noNet.performClick();
		waitForName(activity, "三国战魂");
		assertTrue(activity.findViewById(R.id.btn_group).isShown());
		assertFalse(activity.getEmptyView().isShown());

		// An id without a record shows the no-data hint rather than the offline one.
		final GameDetailsActivity unknown = open("999");
		waitUntil("the no-data hint", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return unknown.getEmptyView().findViewById(R.id.no_data).isShown();
			}
		});
	}
}
