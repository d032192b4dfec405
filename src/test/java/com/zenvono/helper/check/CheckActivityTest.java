/*
 * Checks CheckActivity's picture check against ApiServer, whose lastCheckAnswer gives the answer
 * to the check just served as a string of digits. tap turns each digit into a tile through TILES
 * and clicks it. shown reads an ImageView's drawable, so null means no picture there.
 */
package com.zenvono.helper.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import apistub.ApiServer;

import com.game.alarm.R;
import com.zenvono.AppTestBase;

public class CheckActivityTest extends AppTestBase {
	/**
	 * Digit d of an answer stands for the tile at TILES[d].
	 */
	static final int[] TILES = {R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4, R.id.iv_5, R.id.iv_6, R.id.iv_7, R.id.iv_8, R.id.iv_9};

	@Test
	public void fourTapsInThePromptsOrderPass() throws Exception {
		final CheckActivity a = loaded();
		String answer = ApiServer.lastCheckAnswer();
		// a wrong first tap, taken back with delete
		a.findViewById(TILES[(answer.charAt(0) - '0' + 1) % 9]).performClick();
		assertNotNull(shown(a, R.id.iv_show_1));
		a.findViewById(R.id.btn_delete).performClick();
		assertNull(shown(a, R.id.iv_show_1));
		tap(a, answer);
		// A passing check finishes the activity with SUCRESS as its result.
		waitUntil("the check to pass", () -> a.isFinishing());
		assertEquals("验证成功", latestToast());
		assertEquals(CheckActivity.SUCRESS, shadowOf(a).getResultCode());
	}

	@Test
	public void aWrongAnswerFailsAndLoadsANewCheck() throws Exception {
		final CheckActivity a = loaded();
		String answer = ApiServer.lastCheckAnswer();
		tap(a, new StringBuilder(answer).reverse().toString());
		waitUntil("the check to fail", () -> "验证失败".equals(latestToast()));
		// After a failure the chosen pictures are cleared, while the activity stays open with
		// FALIED as its result.
		assertNull(shown(a, R.id.iv_show_4));
		waitUntil("a new check", () -> shown(a, R.id.iv_verify) != null);
		assertFalse(a.isFinishing());
		assertEquals(CheckActivity.FALIED, shadowOf(a).getResultCode());

		// retry loads another one
		a.findViewById(R.id.tv_retry).performClick();
		// Retry clears the check picture at once, before the next check arrives.
		assertNull(shown(a, R.id.iv_verify));
		waitUntil("another check", () -> shown(a, R.id.iv_verify) != null);
	}

	@Test
	public void turningThePhoneEndsTheUnansweredCheck() throws Exception {
		ActivityController<CheckActivity> c = Robolectric.buildActivity(CheckActivity.class,
				new Intent(app, CheckActivity.class)).setup();
		final CheckActivity a = c.get();
		waitUntil("the check's pictures", () -> shown(a, R.id.iv_verify) != null);
		// The worker thread is fetched before recreate, and it must have ended within the 5 s join
		// once its activity is gone.
		Thread worker = (Thread) getField(a, "checkThread");
		c.recreate();
		worker.join(5000);
		assertFalse(worker.isAlive());
	}

	private CheckActivity loaded() throws Exception {
		final CheckActivity a = launch(CheckActivity.class, new Intent(app, CheckActivity.class));
		waitUntil("the check's pictures", () -> shown(a, R.id.iv_verify) != null && shown(a, R.id.iv_9) != null);
		return a;
	}

	private static void tap(CheckActivity a, String tiles) {
		for (int i = 0; i < tiles.length(); i++) {
			a.findViewById(TILES[tiles.charAt(i) - '0']).performClick();
		}
	}

	private static Object shown(CheckActivity a, int id) {
		return ((ImageView) a.findViewById(id)).getDrawable();
	}
}
