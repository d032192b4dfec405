/*
 * Checks that the focus list loads ten rows a page and grows when the footer is clicked. It also
 * checks that recreating the activity leaves exactly one list in its content view.
 */
package com.zenvono.member;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.widget.ZenvoNoListView;

public class UserFocusActivityTest extends AppTestBase {

	@Test
	public void focusGamesShowTenAPage() throws Exception {
		registeredUser("gus", "pw11");
		UserFocusActivity focus = launch(UserFocusActivity.class, new Intent(app, UserFocusActivity.class));
		ListView list = ((ZenvoNoListView) focus.findViewById(R.id.page_listView)).getRefreshableView();
		CostRecorderActivityTest.waitForRows(list, 10);
		assertEquals("三国战魂", ((TextView) CostRecorderActivityTest.row(list, 0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("仙侠奇缘", ((TextView) CostRecorderActivityTest.row(list, 1).findViewById(R.id.tv_name)).getText().toString());

		// The footer click asks for the next page. Reaching 13 rows means the second page added
		// the remaining 3.
		focus.findViewById(R.id.refresh_foot).performClick();
		CostRecorderActivityTest.waitForRows(list, 13);
	}

	@Test
	public void aTurnedScreenKeepsOneList() throws Exception {
		registeredUser("gus", "pw11");
		ActivityController<UserFocusActivity> focus = Robolectric.buildActivity(UserFocusActivity.class,
				new Intent(app, UserFocusActivity.class)).setup();
		// recreate() runs the destroy-and-create cycle of a configuration change. Afterwards
		// content must hold exactly one child, so no second copy of the list may be added.
		focus.recreate();
		ViewGroup content = (ViewGroup) focus.get().findViewById(R.id.content);
		CostRecorderActivityTest.waitForRows(((ZenvoNoListView) content.findViewById(R.id.page_listView)).getRefreshableView(), 10);
		assertEquals(1, content.getChildCount());
	}
}
