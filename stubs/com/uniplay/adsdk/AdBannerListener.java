package com.uniplay.adsdk;

/**
 * Stand-in for the Uniplay ad SDK's banner callbacks.
 */
public interface AdBannerListener {

	void onAdShow(Object adView);

	void onAdClick();

	void onAdError(String error);
}
