package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics service: each event goes to the log under this class's name.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId, String label) {
		Log.i("MobclickAgent", eventId + " " + label);
	}
}
