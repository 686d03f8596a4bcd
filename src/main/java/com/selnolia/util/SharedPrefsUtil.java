package com.selnolia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置保存: the app-lock first-use flag and password, and int/String values by key.
 */
public class SharedPrefsUtil {
	private static final String NAME = "selnolia_prefs";
	private static final String LOCK_FIRST = "lock_first";
	private static final String LOCK_PSW = "lock_app_psw";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * First-use flag of the app lock: true until a password has been set.
	 */
	public static boolean getValue(Context context, boolean defValue) {
		return prefs(context).getBoolean(LOCK_FIRST, defValue);
	}

	public static void putValue(Context context, boolean value) {
		prefs(context).edit().putBoolean(LOCK_FIRST, value).apply();
	}

	public static int getValue(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putValue(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static String getValue(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/**
	 * The app-lock password, null while none is set.
	 */
	public static String getLockAppOncePsw(Context context) {
		return prefs(context).getString(LOCK_PSW, null);
	}

	public static void setLockAppOncePsw(Context context, String psw) {
		prefs(context).edit().putString(LOCK_PSW, psw).apply();
	}
}
