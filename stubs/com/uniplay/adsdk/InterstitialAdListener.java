package com.uniplay.adsdk;

/**
 * Stand-in for the Uniplay ad SDK's interstitial callbacks.
 */
public interface InterstitialAdListener {

	void onInterstitialAdReady();

	void onInterstitialAdShow();

	void onInterstitialAdFailed(String error);

	void onInterstitialAdClose();

	void onInterstitialAdClick();
}
