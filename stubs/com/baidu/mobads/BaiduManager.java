package com.baidu.mobads;

import android.content.Context;

/**
 * Stand-in for the Baidu ad SDK's start: the stand-in serves no network, so there is nothing to set
 * up.
 */
public class BaiduManager {

	public static void init(Context context) {
	}
}
