/*
 * Writes verbose log lines under one fixed tag; a null message is logged as the text null.
 */
package com.selnolia.custom.log;

import android.util.Log;

/**
 * 调试日志
 */
public class MyLog {
	private static final String TAG = "MyLog";

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}
}
