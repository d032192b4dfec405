package com.zenvono.helper.user;

import java.util.List;

/**
 * Answer of the login and register requests: status, the server's message, and the user record
 * split into pieces, each encrypted with the server's private key.
 */
public class UserBack {
	public boolean status;
	public String msg;
	public List<String> recordset;
}
