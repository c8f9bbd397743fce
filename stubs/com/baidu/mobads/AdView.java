package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Stand-in for the Baidu ad SDK's banner: a plain placeholder view. Once attached it answers ready
 * and shown, or failed on an empty placement key; a tap calls the click callback.
 */
public class AdView extends TextView {

	// the app id given to setAppSid; InterstitialAd needs it too
	static String appSid;

	private String key;
	private AdViewListener listener;

	public AdView(Context context, String key) {
		super(context);
		this.key = key;
		setText("Baidu banner");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(33, 90, 200));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAdClick(new JSONObject());
			}
		});
	}

	public static void setAppSid(Context context, String appID) {
		appSid = appID;
	}

	public void setListener(AdViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(key)) {
					listener.onAdFailed("no placement key");
				} else {
					listener.onAdReady(AdView.this);
					listener.onAdShow(new JSONObject());
				}
			}
		});
	}
}
