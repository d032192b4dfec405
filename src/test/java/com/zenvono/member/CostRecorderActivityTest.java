/*
 * Tests the coin records screen. Eleven share rewards and one gift bought with coins, all posted
 * straight to the API with HttpUtil.postRequest, build the user's history. The screen then shows
 * income and spending totals and the first ten records, and the footer loads the rest. waitForRows
 * and row are package-level helpers that count and build data rows while skipping header and
 * footer views.
 */
package com.zenvono.member;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.helper.HttpUtil;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.UserCore;
import com.zenvono.widget.ZenvoNoListView;

import apistub.ApiServer;

public class CostRecorderActivityTest extends AppTestBase {

	static void waitForRows(final ListView list, final int rows) throws Exception {
		waitUntil(rows + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Data rows are the adapter count minus header and footer views. For example, ten
				// rows plus one footer give an adapter count of 11, which yields 10.
				return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() == rows;
			}
		});
	}

	/** Row i of the list as its adapter makes it. */
	static android.view.View row(ListView list, int i) {
		// The header count shifts the position. A null convertView makes the adapter build a fresh
		// row.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	@Test
	public void recordsShowIncomeAndSpendingTenAPage() throws Exception {
		LoginUserMsg user = registeredUser("sam", "pw9");
		for (int i = 0; i < 11; i++) {
			// Each share earns 10 coins, so eleven shares give the 110 of income.
			HttpUtil.postRequest("http://api.gamehub.example/index.php", UserCore.getShareCoin(user.userinfo.userid, "1"));
		}
		// Claiming gift 211 costs 10 coins: 110 − 10 leaves the 100 asserted below.
		HttpUtil.postRequest("http://api.gamehub.example/index.php", UserCore.getLoginGift(app, "211"));
		assertEquals(100, ApiServer.coins("sam"));

		CostRecorderActivity records = launch(CostRecorderActivity.class, new Intent(app, CostRecorderActivity.class));
		ListView list = ((ZenvoNoListView) records.findViewById(R.id.page_listView)).getRefreshableView();
		// Twelve records in all; the first page holds ten.
		waitForRows(list, 10);
		assertEquals("收入 : 110", ((TextView) records.findViewById(R.id.tv_gain)).getText().toString());
		assertEquals("支出 ：10", ((TextView) records.findViewById(R.id.tv_cost)).getText().toString());
		// The newest record, the 10-coin spend, comes first.
		assertEquals("-10", ((TextView) row(list, 0).findViewById(R.id.tv_amount)).getText().toString());
		assertEquals("使用金币领取了 星际指挥官 舰长礼包", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("+10", ((TextView) row(list, 1).findViewById(R.id.tv_amount)).getText().toString());

		records.findViewById(R.id.refresh_foot).performClick();
		// The footer loads the remaining two, making 12.
		waitForRows(list, 12);
	}
}
