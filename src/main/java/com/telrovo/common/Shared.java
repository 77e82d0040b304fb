package com.telrovo.common;

import android.graphics.Typeface;

/**
 * Class to store all share data
 */
public class Shared {
	/**
	 * Both fonts are null until SplashActivity.createFonts runs.
	 */
	public static Typeface font;
	public static Typeface handWrittingFont;
}
