/*
 * Tests UserProvider through its client UserQuery. getUserInfo returns the stored name and
 * password as a two-element array. updatePwd succeeds only when the name given matches the stored
 * user, and the new password then shows up in UserCore too.
 */
package com.zenvono.helper.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zenvono.AppTestBase;

/** UserProvider as the manifest registers it, through its client UserQuery and the ContentResolver. */
public class UserProviderTest extends AppTestBase {

	@Test
	public void otherAppsReadTheStoredUserAndUpdateThePassword() {
		registeredUser("ann", "pw3");
		assertArrayEquals(new String[] { "ann", "pw3" }, UserQuery.getUserInfo(app));

		assertTrue(UserQuery.updatePwd(app, "ann", "pw4"));
		// The update writes through to the password UserCore holds.
		assertEquals("pw4", UserCore.getInstance().getPwd(app));
		assertArrayEquals(new String[] { "ann", "pw4" }, UserQuery.getUserInfo(app));
	}

	@Test
	public void anotherUsersPasswordOrNoStoredUserIsNotUpdated() {
		// With no user stored, the update returns false.
		assertFalse(UserQuery.updatePwd(app, "ann", "pw4"));
		registeredUser("ann", "pw3");
		// A different name is refused, and the stored password stays "pw3".
		assertFalse(UserQuery.updatePwd(app, "bob", "pw4"));
		assertEquals("pw3", UserCore.getInstance().getPwd(app));
	}
}
