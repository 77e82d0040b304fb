package com.telrovo.utils;

import android.content.Context;

public class DeviceManager {

	/**
	 * The screen's width in pixels.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
