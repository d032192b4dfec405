/*
 * Launches GameWebActivity with a "url" extra. It checks that the WebView is shown, loaded that
 * exact URL, and has JavaScript on, and that the back view finishes the activity.
 */
package com.zenvono.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

import com.game.alarm.R;
import com.zenvono.AppTestBase;

public class GameWebActivityTest extends AppTestBase {

	@Test
	public void showsThePageOfItsUrl() {
		String url = "http://www.stubgames.example/news/301.html";
		GameWebActivity activity = launch(GameWebActivity.class, new Intent(app, GameWebActivity.class).putExtra("url", url));
		WebView web = (WebView) activity.findViewById(R.id.web);
		assertTrue(web.isShown());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}
}
