package com.umeng.analytics.game;

import android.util.Log;

/**
 * Stand-in for the Umeng game analytics service: each pay event goes to the log under this
 * class's name.
 */
public class UMGameAgent {

	public static void pay(double money, int amount, int source) {
		Log.i("UMGameAgent", "pay " + money + " " + amount + " " + source);
	}
}
