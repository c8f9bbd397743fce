/*
 * Wraps the Baidu ad SDK for one activity: the constructor initialises the SDK, builds an
 * interstitial and a banner, and attaches listeners that record each load, show, click and failure
 * as an analytics event. showFull shows the interstitial at once when it is ready and otherwise
 * starts a load whose ready callback shows it. showBanner adds a freshly built banner view to the
 * activity's content at one of six positions, and closeBanner detaches it. On a failed load,
 * control returns to UMPushMain through its showFull or showBanner.
 */
package net.talmetec.pushes.adsproxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.BaiduManager;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import net.talmetec.pushes.UMPushMain;

import org.json.JSONObject;

public class BaiduProxy {

	private Activity curActivity;
	private String bannerKey; 
	private InterstitialAd baiduFullAD;
	private AdView baiduBannerAD;
	private AdViewListener adViewListener;

	public BaiduProxy(Activity curAct, String appID, String spreadKey,
			String fullKey, String bannerKey) {
		this.curActivity = curAct;
		this.bannerKey = bannerKey;
		// 初始化百度SDK
		BaiduManager.init(curActivity);
		// 设置appId
		AdView.setAppSid(curActivity, appID);
		
		// 初始化插屏
		baiduFullAD = new InterstitialAd(curActivity, fullKey);
		
		baiduBannerAD = new AdView(curActivity, bannerKey);
		// Kept in a field so every banner rebuilt by showBanner gets the same callbacks.
		adViewListener =	new AdViewListener() {
			@Override
			public void onAdSwitch() {

			}
			@Override
			public void onAdShow(JSONObject info) {
				MobclickAgent.onEvent(curActivity, "ad_baidu_banner",
						"banner_显示");
			}
			@Override
			public void onAdReady(AdView adView) {
				MobclickAgent.onEvent(curActivity, "ad_baidu_banner",
						"banner_加载完成");
			}
			@Override
			public void onAdFailed(String reason) {
				UMPushMain.showBanner();
				MobclickAgent.onEvent(curActivity, "ad_baidu_banner",
						"banner_错误");
			}
			@Override
			public void onAdClick(JSONObject info) {
				MobclickAgent.onEvent(curActivity, "ad_baidu_banner",
						"banner_点击");
				UMGameAgent.pay(0.2, 1 , 21);
			}
		};
		baiduBannerAD.setListener(adViewListener);

		// 设置Listener
		baiduFullAD.setListener(new InterstitialAdListener() {
			@Override
			public void onAdClick(InterstitialAd ad) {
				MobclickAgent.onEvent(curActivity, "ad_baidu_full", "full_点击");
				UMGameAgent.pay(0.2, 1 , 21);
			}

			@Override
			public void onAdDismissed() {
				MobclickAgent.onEvent(curActivity, "ad_baidu_full", "full_关闭");
			}

			@Override
			public void onAdFailed(String reason) {
				UMPushMain.showFull();
				MobclickAgent.onEvent(curActivity, "ad_baidu_full", "full_错误");
			}

			@Override
			public void onAdPresent() {
				MobclickAgent.onEvent(curActivity, "ad_baidu_full", "full_显示");
			}

			@Override
			public void onAdReady() {
				// Completes the load started by showFull: a request made while nothing was ready
				// is shown here as soon as the ad arrives.
				baiduFullAD.showAd(curActivity);
				MobclickAgent.onEvent(curActivity, "ad_baidu_full", "full_加载完成");
			}
		});
	}

	public void showFull() {
		MobclickAgent.onEvent(curActivity, "ad_baidu_full", "full_请求");
		if (baiduFullAD.isAdReady()) {
			baiduFullAD.showAd(curActivity);
		} 
		else {
			baiduFullAD.loadAd();
		}
	}
	
	@SuppressLint("RtlHardcoded")
	public void showBanner(int bannerPosition){
		// 重新创建横幅广告
		baiduBannerAD = new AdView(curActivity, bannerKey);
		baiduBannerAD.setListener(adViewListener);
		// 显示
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Positions 1 to 3 are top left, centre and right, and 4 to 6 the same along the bottom;
		// any other value leaves gravity unset, so the view gets FrameLayout's default placement.
		switch (bannerPosition) {
		case 1:
			params.gravity = Gravity.LEFT
			| Gravity.TOP;
			break;
		case 2:
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			break;
		case 3:
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		case 4:
			params.gravity = Gravity.LEFT
			| Gravity.BOTTOM;
			break;
		case 5:
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			break;
		case 6:
			params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		}
		
		curActivity.addContentView(
			baiduBannerAD, params);
		MobclickAgent.onEvent(curActivity, "ad_baidu_banner",
				"banner_请求");
	}
	
	public void closeBanner() {
		// 关闭广告
		if(baiduBannerAD != null){
			// Only the banner held in the field is detached; the null check makes the call
			// harmless when that banner was never added or was already removed.
			ViewGroup p = (ViewGroup) baiduBannerAD.getParent();
			if(p != null){
				p.removeView(baiduBannerAD);
			}
		}
	}
}
