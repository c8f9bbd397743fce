package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Baidu ad SDK's interstitial. A load answers on the main thread: ready when the
 * placement key and the app id are set, failed otherwise. Showing puts a plain placeholder dialog
 * over the activity; a tap on it is a click, and dismissing it closes the ad.
 */
public class InterstitialAd {

	private String key;
	private InterstitialAdListener listener;
	private boolean ready;

	public InterstitialAd(Context context, String key) {
		this.key = key;
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public boolean isAdReady() {
		return ready;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready = !TextUtils.isEmpty(key) && !TextUtils.isEmpty(AdView.appSid);
				if (ready) {
					listener.onAdReady();
				} else {
					listener.onAdFailed("no placement key or app id");
				}
			}
		});
	}

	public void showAd(Activity activity) {
		ready = false;
		TextView view = new TextView(activity);
		view.setText("Baidu interstitial");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(20, 50, 130));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAdClick(InterstitialAd.this);
			}
		});
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				listener.onAdDismissed();
			}
		});
		dialog.show();
		listener.onAdPresent();
	}
}
