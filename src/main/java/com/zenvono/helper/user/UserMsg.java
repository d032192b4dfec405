package com.zenvono.helper.user;

/**
 * The user record the server sends, and that is stored encrypted after login or register.
 */
public class UserMsg {

	public UserInfo userinfo;
	public int haocount;

	public UserMsg() {
	}

	public UserMsg(UserMsg user) {
		this.userinfo = user.userinfo;
		this.haocount = user.haocount;
	}

	public static class UserInfo {
		public String userid;
		public String username;
		public String nickname;
		public String avater;
		public String email;
		public String mobile;
		public String amount;
	}

	@Override
	public String toString() {
		return "UserMsg [userid=" + (userinfo == null ? null : userinfo.userid) + ", haocount=" + haocount + "]";
	}
}
