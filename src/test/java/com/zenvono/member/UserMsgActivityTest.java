/*
 * Checks that the message list shows the registered user's messages, newest first. A share reward
 * posted before launch must appear above the welcome message.
 */
package com.zenvono.member;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.helper.HttpUtil;
import com.zenvono.helper.user.LoginUserMsg;
import com.zenvono.helper.user.UserCore;
import com.zenvono.widget.ZenvoNoListView;

public class UserMsgActivityTest extends AppTestBase {

	@Test
	public void messagesShowTheUsersNewsNewestFirst() throws Exception {
		LoginUserMsg user = registeredUser("eve", "pw10");
		// Posting a share-coin request straight to the API before the screen opens creates the
		// newer message, which is expected in row 0.
		HttpUtil.postRequest("http://api.gamehub.example/index.php", UserCore.getShareCoin(user.userinfo.userid, "1"));

		UserMsgActivity messages = launch(UserMsgActivity.class, new Intent(app, UserMsgActivity.class));
		ListView list = ((ZenvoNoListView) messages.findViewById(R.id.page_listView)).getRefreshableView();
		CostRecorderActivityTest.waitForRows(list, 2);
		assertEquals(Arrays.asList("分享给好友，获得10金币，现有10金币", "欢迎加入，eve！签到、分享和安装游戏都能赚金币。"),
				Arrays.asList(visibleTexts(CostRecorderActivityTest.row(list, 0)).get(0), visibleTexts(CostRecorderActivityTest.row(list, 1)).get(0)));
	}
}
