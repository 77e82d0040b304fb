package com.telrovo.utils;

import android.util.Log;

import com.telrovo.BuildConfig;

/**
 * Logs only in debug builds.
 */
public class SmartLog {

	public static void e(String tag, String message) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, message);
		}
	}
}
