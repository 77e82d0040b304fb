/*
 * Builds a button background that shows one drawable while pressed and another otherwise. The
 * pressed entry is added first because a StateListDrawable uses the first matching entry, and the
 * empty state set matches every state.
 */
package com.telrovo.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class Background extends StateListDrawable {

	public Background(Context applicationContext, int defaultDrawable, int onClickDrawable) {
		Drawable drawableClicked = applicationContext.getResources().getDrawable(onClickDrawable);
		addState(new int[] { android.R.attr.state_pressed }, drawableClicked);
		Drawable drawableNormal = applicationContext.getResources().getDrawable(defaultDrawable);
		addState(new int[] {}, drawableNormal);
	}
}
