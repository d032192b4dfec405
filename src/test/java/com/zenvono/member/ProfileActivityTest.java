/*
 * Checks that the profile screen shows the registered user's name and email and, once the picture
 * has loaded, a bitmap avatar. The avatar is polled with waitUntil because it appears after the
 * text fields are already filled.
 */
package com.zenvono.member;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import com.game.alarm.R;
import com.zenvono.AppTestBase;
import com.zenvono.helper.user.LoginUserMsg;

public class ProfileActivityTest extends AppTestBase {

	@Test
	public void profileShowsTheStoredUser() throws Exception {
		LoginUserMsg user = registeredUser("hal", "pw12");
		final ProfileActivity profile = launch(ProfileActivity.class, new Intent(app, ProfileActivity.class));
		assertEquals("hal", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
		// The email is compared with the value registeredUser returned, not a literal, so the
		// check follows whatever the registration stored.
		assertEquals(user.userinfo.email, ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());
		waitUntil("the avatar", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) profile.findViewById(R.id.iv_icon)).getDrawable() instanceof BitmapDrawable;
			}
		});
	}
}
