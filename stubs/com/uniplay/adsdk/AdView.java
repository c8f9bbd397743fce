package com.uniplay.adsdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Uniplay ad SDK's banner: a plain placeholder view. Once attached it answers
 * shown, or an error on an empty key; a tap calls the click callback.
 */
public class AdView extends TextView {

	private String key;
	private AdBannerListener listener;

	public AdView(Context context, String key) {
		super(context);
		this.key = key;
		setText("Wanzhuan banner");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 170, 40));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAdClick();
			}
		});
	}

	public void setAdListener(AdBannerListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(key)) {
					listener.onAdError("no key");
				} else {
					listener.onAdShow(AdView.this);
				}
			}
		});
	}
}
