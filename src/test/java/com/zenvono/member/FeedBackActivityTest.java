/*
 * Tests the feedback form. send fills the message and email fields and taps submit. Valid input
 * reaches the API together with the app's version, shows the success toast and clears the message
 * field. A message with an email lacking "@", or an empty message, is refused on the spot and
 * nothing is sent.
 */
package com.zenvono.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

import com.game.alarm.R;
import com.zenvono.AppTestBase;

import apistub.ApiServer;

public class FeedBackActivityTest extends AppTestBase {

	private FeedBackActivity send(String message, String email) {
		FeedBackActivity feedback = launch(FeedBackActivity.class, new Intent(app, FeedBackActivity.class));
		((EditText) feedback.findViewById(R.id.fankui_yijian)).setText(message);
		((EditText) feedback.findViewById(R.id.fankui_youxiang)).setText(email);
		feedback.findViewById(R.id.fankui_tijiao).performClick();
		return feedback;
	}

	@Test
	public void feedbackIsSentAndTheAnswerShown() throws Exception {
		FeedBackActivity feedback = send("礼包领取太慢", "a@b.example");
		waitUntil("the answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "提交成功 :感谢您的反馈，我们会尽快处理".equals(latestToast());
			}
		});
		// The first feedback the API recorded.
		Map<String, String> sent = ApiServer.feedback().get(0);
		assertEquals("礼包领取太慢", sent.get("message"));
		assertEquals("a@b.example", sent.get("email"));
		// version_code "1.0" is added by the app, not typed by the user.
		assertEquals("1.0", sent.get("version_code"));
		// Only the message field is checked as cleared after success.
		assertEquals("", ((EditText) feedback.findViewById(R.id.fankui_yijian)).getText().toString());
	}

	@Test
	public void anEmailWithoutAtOrNoMessageIsNotSent() throws Exception {
		send("礼包领取太慢", "ab.example");
		// The refusal toast is read with no wait, since nothing was sent.
		assertEquals("提交失败，请检查您的意见和邮箱", latestToast());
		send("", "a@b.example");
		assertEquals("提交失败，请检查您的意见和邮箱", latestToast());
		// Neither rejected attempt reached the API.
		assertTrue(ApiServer.feedback().isEmpty());
	}
}
