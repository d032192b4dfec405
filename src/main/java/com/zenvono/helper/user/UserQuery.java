/*
 * Reads and updates the shared user record through the content provider at the authority and paths
 * that UserProvider serves. The name rows are each passed through Rsa.decryptByPublic,
 * concatenated in cursor order and parsed as JSON, and userinfo.username is taken from the result.
 * getUserInfo pairs that name with the stored password. updatePwd writes a new password only after
 * the name read back equals the caller's user.
 */
package com.zenvono.helper.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zenvono.framework.utils.LogUtil;

import org.json.JSONObject;

public class UserQuery {

	public static final String AUTOHORITY = "com.game.alarm";
	public static final int NAME = 1;
	public static final int PW = 2;

	public static final String TNAME = "zenvono";
	public static final String TPW = "/pw";
	public static final String USERNAME = "/name";

	public static final String KEY_PWD = "key_pwd";

	public static final Uri CONTENT_NAME_URI = Uri.parse("content://"
			+ AUTOHORITY + "/" + TNAME + USERNAME);
	public static final Uri CONTENT_PW_URI = Uri.parse("content://"
			+ AUTOHORITY + "/" + TNAME + TPW);

	public static final String COLUMN_NAME = "ZENVONO_USER";
	public static final String COLUMN_PW = "ZENVONO_PW";
	public static final String[] COLUMN_USER_TABLE_NAME = new String[] { COLUMN_NAME };
	public static final String[] COLUMN_USER_TABLE_PW = new String[] { COLUMN_PW };

	public static String[] getUserInfo(Context context) {

		// Index 0 holds the user name and index 1 the password. Either one stays null when it
		// cannot be read.
		String[] user_infos = new String[2];
		Cursor nameCursor = null;
		Cursor pwCursor = null;
		try {
			nameCursor = context.getContentResolver().query(CONTENT_NAME_URI,
					COLUMN_USER_TABLE_NAME, null, null, null);
			if (nameCursor != null) {
				StringBuffer sb = new StringBuffer();
				while (nameCursor.moveToNext()) {
					String info = nameCursor.getString(0);
					sb.append(Rsa.decryptByPublic(info));
				}
				// The decrypted pieces form JSON only once all are joined, so parsing waits until
				// every row has been read. An empty cursor gives an empty string, which makes the
				// JSONObject constructor throw and lands in the catch.
				JSONObject obj = new JSONObject(sb.toString());
				user_infos[0] = obj.getJSONObject("userinfo").getString("username");
			}

			pwCursor = context.getContentResolver().query(CONTENT_PW_URI,
					COLUMN_USER_TABLE_PW, null, null, null);
			if (pwCursor != null && pwCursor.moveToNext()) {
				user_infos[1] = pwCursor.getString(0);
			}
		} catch (Exception exception) {
			// Any exception, from either query or from the JSON parse, clears both entries, so a
			// half-read result is never returned after an exception.
			user_infos[0] = null;
			user_infos[1] = null;
		}finally{
			if (nameCursor != null) {
				nameCursor.close();
			}
			if (pwCursor != null) {
				pwCursor.close();
			}
		}
		LogUtil.d("check", "TestActivity username ---"+user_infos[0]);

		return user_infos;
	}

	public static boolean updatePwd(Context context, String user, String pwd) {

		boolean result = false;
		// A null or empty password returns false before any provider call is made.
		if (TextUtils.isEmpty(pwd)) {
			return result;
		}

		String uname = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CONTENT_NAME_URI,
					COLUMN_USER_TABLE_NAME, null, null, null);
			if (cursor != null) {
				StringBuffer sb = new StringBuffer();
				while (cursor.moveToNext()) {
					String info = cursor.getString(0);
					sb.append(Rsa.decryptByPublic(info));
				}
				JSONObject obj = new JSONObject(sb.toString());
				uname = obj.getJSONObject("userinfo").getString("username");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// The write goes ahead only when the stored name is non-empty and exactly equals user. A
		// failed read leaves uname null and returns false here. equals is case-sensitive, so user
		// "abc" against a stored "Abc" also returns false.
		if (TextUtils.isEmpty(uname) || !uname.equals(user)) {
			return false;
		}

		ContentValues cv = new ContentValues();
		cv.put(KEY_PWD, pwd);

		// res stays 0 if update throws, so a provider failure is reported as false.
		int res = 0;
		try {
			res = context.getContentResolver().update(CONTENT_PW_URI, cv, null,
					null);
		} catch (Exception e) {
		}
		result = res != 0;
		return result;
	}

}
