package com.uniplay.adsdk;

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
 * Stand-in for the Uniplay ad SDK's interstitial. A load answers on the main thread: ready when the
 * key is set, failed otherwise. Showing puts a plain placeholder dialog over the activity; a tap on
 * it is a click, and dismissing it closes the ad.
 */
public class InterstitialAd {

	private String key;
	private InterstitialAdListener listener;
	private boolean ready;

	public InterstitialAd(Context context, String key) {
		this.key = key;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public boolean isInterstitialAdReady() {
		return ready;
	}

	public void loadInterstitialAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready = !TextUtils.isEmpty(key);
				if (ready) {
					listener.onInterstitialAdReady();
				} else {
					listener.onInterstitialAdFailed("no key");
				}
			}
		});
	}

	public void showInterstitialAd(Activity activity) {
		ready = false;
		TextView view = new TextView(activity);
		view.setText("Wanzhuan interstitial");
		view.setTextColor(Color.BLACK);
		view.setBackgroundColor(Color.rgb(230, 120, 0));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onInterstitialAdClick();
			}
		});
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				listener.onInterstitialAdClose();
			}
		});
		dialog.show();
		listener.onInterstitialAdShow();
	}
}
