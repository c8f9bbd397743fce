package net.talmetec.pushes;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen helpers for sizing and placing views.
 */
public class AndroidUtil {

	// dp to pixels on this screen, rounded
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds halves up: 33 dp at density 1.5 is 49.5, which gives
		// 50 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE;
	}
}
