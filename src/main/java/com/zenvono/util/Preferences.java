/*
 * The search history is stored as one string set under a single key, in the same preferences file
 * where PhoneUtil keeps its generated id.
 */
package com.zenvono.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvono.helper.constants.Key;

import java.util.HashSet;
import java.util.Set;

/**
 * The search history, kept in the app's preferences.
 */
public class Preferences {
	private static final String KEY_SEARCH_HISTORY = "key_search_history";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(Key.KEY_SP_NAME, Context.MODE_PRIVATE);
	}

	public static Set<String> loadSet(Context context) {
		// The result is a copy, so callers can change it freely. With no saved history the set is
		// empty.
		return new HashSet<String>(getSp(context).getStringSet(KEY_SEARCH_HISTORY, new HashSet<String>()));
	}

	public static void saveSet(Context context, Set<String> set) {
		// Stores a copy, so later changes to the caller's set are not saved.
		getSp(context).edit().putStringSet(KEY_SEARCH_HISTORY, new HashSet<String>(set)).commit();
	}

	public static void removeSet(Context context) {
		// Removes only the history key; other values in the file stay.
		getSp(context).edit().remove(KEY_SEARCH_HISTORY).commit();
	}
}
