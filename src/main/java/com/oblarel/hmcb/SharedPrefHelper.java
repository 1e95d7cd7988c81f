package com.oblarel.hmcb;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

/**
 * Reads and writes the app's values in one preferences file.
 */
public class SharedPrefHelper {
	private static final String PREFS_NAME = "hmcb_prefs";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as "".
	 */
	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	public static boolean getBoolean(Context context, String key) {
		return getPrefs(context).getBoolean(key, false);
	}

	public static void set(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).apply();
	}

	public static void set(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).apply();
	}

	/**
	 * The array is kept as its JSON text, read back with getString.
	 */
	public static void set(Context context, String key, JSONArray value) {
		getPrefs(context).edit().putString(key, value.toString()).apply();
	}
}
