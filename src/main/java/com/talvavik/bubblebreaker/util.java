/*
 * Converts dp to pixels from the display density of the static context c, which must be set first.
 */
package com.talvavik.bubblebreaker;

import android.content.Context;
import android.util.DisplayMetrics;

public class util {
	
	static Context c;

	 public static float convertDpToPixel(float dp){
		 DisplayMetrics metrics = c.getResources().getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
}
