package com.zenvono.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenvono.helper.constants.Key;

import java.util.UUID;

/**
 * Screen size and device id of this phone, read once by init.
 */
public class PhoneUtil {
	public static int screenWidth;
	public static int screenHeight;
	public static String imei;

	public static void init(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		imei = getIMEI(activity);
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The phone's IMEI; where the system withholds it, the Android id, else an id made once and
	 * kept in the app's preferences.
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			LogUtil.d("PhoneUtil", "no device id " + e.getMessage());
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences(Key.KEY_SP_NAME, Context.MODE_PRIVATE);
			id = sp.getString(Key.KEY_UUID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				sp.edit().putString(Key.KEY_UUID, id).commit();
			}
		}
		return id;
	}
}
