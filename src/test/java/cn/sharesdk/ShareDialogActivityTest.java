/*
 * Drives ShareDialogActivity and ShareHelper and checks what ends up in ShareSDK's list of
 * recorded shares and in the toasts. open clears that list before each launch, so after one click
 * index 0 is always that click's share. The title built from the intent extras is the body that
 * gets shared, so the platform tests compare the shared text with title(dialog). A coin share also
 * asks ApiServer to credit coins, and setOutcome lets a test force a cancelled result instead of a
 * completed one.
 */
package cn.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.game.alarm.R;
import com.zenvono.AppTestBase;

public class ShareDialogActivityTest extends AppTestBase {
	private static final String GAME_URL = "http://www.stubgames.example/game/101.html";
	private static final String GAME_PIC = "http://img.stubcdn.example/icon/101.png";

	/**
	 * The outcome is set through a static call, so a test that switches it to cancel would make
	 * every later share cancel too unless it is put back here.
	 */
	@After
	public void forgetShares() {
		ShareSDK.setOutcome(ShareSDK.OUTCOME_COMPLETE);
		ShareSDK.clearShared();
	}

	/**
	 * The share type travels under the "code" extra, next to the four content extras; the coin and
	 * news cases pass some of them as null.
	 */
	private ShareDialogActivity open(int code, String gameName, String giftName, String url, String pic) {
		ShareSDK.clearShared();
		Intent intent = new Intent(app, ShareDialogActivity.class).putExtra("code", code)
				.putExtra(ShareDialogActivity.KEY_GAMENAME, gameName).putExtra(ShareDialogActivity.KEY_GIFTNAME, giftName)
				.putExtra(ShareDialogActivity.KEY_URL, url).putExtra(ShareDialogActivity.KEY_PIC_URL, pic);
		return launch(ShareDialogActivity.class, intent);
	}

	/**
	 * Reads the rendered title view, whose text the tests treat as the exact body a platform
	 * button sends.
	 */
	private static String title(ShareDialogActivity dialog) {
		return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
	}

	/**
	 * One assertion per share type. The coin title ignores all extras and uses a fixed download
	 * link. The gift title puts the game and gift names in one bracket. The game and web titles
	 * end with the game URL, and the news title uses only the URL. The picture extra never appears
	 * in any title.
	 */
	@Test
	public void eachShareTypeBuildsItsTitleFromItsExtras() {
		assertEquals(" 我在[星游助手]领取了可以兑换各种礼包的星币，小伙伴们赶紧来下载：http://app.stargame.example",
				title(open(ShareDialogActivity.SHARE_COIN, null, null, null, null)));
		assertEquals("我在[星游助手]领取了[三国战魂新手礼包]，小伙伴们赶紧来领取：http://app.stargame.example",
				title(open(ShareDialogActivity.SHARE_GIFT, "三国战魂", "新手礼包", null, GAME_PIC)));
		assertEquals("我在[星游助手]发现一款好玩的游戏[三国战魂]，赶紧下载体验一下吧: " + GAME_URL,
				title(open(ShareDialogActivity.SHARE_GAME, "三国战魂", null, GAME_URL, GAME_PIC)));
		assertEquals("三国战魂 " + GAME_URL, title(open(ShareDialogActivity.SHARE_WEB, "三国战魂", null, GAME_URL, null)));
		assertEquals("我在[星游助手]看到了一篇精彩文章，分享给您看看：http://www.stubgames.example/news/301.html",
				title(open(ShareDialogActivity.SHARE_NEWS, null, null, "http://www.stubgames.example/news/301.html", GAME_PIC)));
	}

	/**
	 * The first click checks the text-style share: text, title URL and image URL. The second click
	 * reopens the dialog, which clears the list again, and checks the moments style, where the
	 * title carries the text and the share type is the webpage type.
	 */
	@Test
	public void aPlatformButtonSharesTextLinkAndPictureThenCloses() throws Exception {
		ShareDialogActivity dialog = open(ShareDialogActivity.SHARE_GAME, "三国战魂", null, GAME_URL, GAME_PIC);
		dialog.findViewById(R.id.iv_qq).performClick();
		// The dialog finishes as soon as a button is clicked, before the share outcome arrives, so
		// the toast has to be awaited afterwards.
		assertTrue(dialog.isFinishing());
		ShareSDK.Shared qq = ShareSDK.getShared().get(0);
		assertEquals("QQ", qq.platform);
		assertEquals(title(dialog), qq.params.getText());
		assertEquals(GAME_URL, qq.params.getTitleUrl());
		assertEquals(GAME_PIC, qq.params.getImageUrl());
		waitForToast("分享成功");

		dialog = open(ShareDialogActivity.SHARE_GAME, "三国战魂", null, GAME_URL, GAME_PIC);
		dialog.findViewById(R.id.iv_wechat_moments).performClick();
		Platform.ShareParams moments = ShareSDK.getShared().get(0).params;
		assertEquals("WechatMoments", ShareSDK.getShared().get(0).platform);
		assertEquals(title(dialog), moments.getTitle());
		assertEquals(GAME_URL, moments.getUrl());
		assertEquals(Platform.SHARE_WEBPAGE, moments.getShareType());
	}

	@Test
	public void aCompletedCoinShareEarnsCoinsInsteadOfAToast() throws Exception {
		// The user must be stored as logged in so the completed share can be credited. The wait
		// polls ApiServer until this user's balance reaches 10 after one share.
		registeredUser("sharer", "secret1");
		ShareDialogActivity dialog = open(ShareDialogActivity.SHARE_COIN, null, null, null, null);
		dialog.findViewById(R.id.iv_sina).performClick();
		waitUntil("the coins for a Weibo share", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ApiServer.coins("sharer") == 10;
			}
		});
		// A coin share links to ShareHelper.app_url, and a completed one shows no toast at all, so
		// latestToast stays null.
		assertEquals(ShareHelper.app_url, ShareSDK.getShared().get(0).params.getTitleUrl());
		assertNull(latestToast());
	}

	@Test
	public void aCancelledOrFailedShareToastsAndEarnsNothing() throws Exception {
		registeredUser("unlucky", "secret1");
		// With cancel forced, the cancel toast appears before any coin request is made.
		ShareSDK.setOutcome(ShareSDK.OUTCOME_CANCEL);
		open(ShareDialogActivity.SHARE_COIN, null, null, null, null).findViewById(R.id.iv_wechat).performClick();
		waitForToast("分享取消");

		ShareSDK.setOutcome(ShareSDK.OUTCOME_COMPLETE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The outcome is back to complete, but with no active network the credit request cannot go
		// out. The completed share therefore still ends in the failure toast, and the balance
		// stays at 0.
		shadowOf(cm).setActiveNetworkInfo(null);
		open(ShareDialogActivity.SHARE_COIN, null, null, null, null).findViewById(R.id.iv_qzone).performClick();
		waitForToast("分享失败");
		assertEquals(0, ApiServer.coins("unlucky"));
	}

	@Test
	public void theQuickSharesPostTheirFilledInTexts() {
		// The quick shares post without a dialog. The list keeps call order, so indexes 0 to 2
		// match the gift, game and web calls, and each text equals the dialog title for the same
		// type above.
		ShareSDK.clearShared();
		ShareHelper.shareWithGift(QQ.NAME, null, "三国战魂", "新手礼包");
		ShareHelper.shareWithGame(SinaWeibo.NAME, null, "三国战魂", GAME_URL);
		ShareHelper.shareWithWeb(Wechat.NAME, null, "三国战魂", GAME_URL);
		List<ShareSDK.Shared> shared = ShareSDK.getShared();
		assertEquals("我在[星游助手]领取了[三国战魂新手礼包]，小伙伴们赶紧来领取：http://app.stargame.example",
				shared.get(0).params.getText());
		assertEquals("我在[星游助手]发现一款好玩的游戏[三国战魂]，赶紧下载体验一下吧: " + GAME_URL, shared.get(1).params.getText());
		assertEquals("三国战魂 " + GAME_URL, shared.get(2).params.getText());
	}
}
