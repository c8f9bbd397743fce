/*
 * Wraps the uniplay ad SDK for one activity, acting itself as both the interstitial and the banner
 * listener, with the same key used for both ad kinds. showFull shows a ready interstitial or
 * starts a load, and onInterstitialAdReady shows it once the load completes. showBanner adds a new
 * banner view at one of six positions and closeBanner detaches it. Each callback records an
 * analytics event, and failures hand the request back to UMPushMain.
 */
package net.talmetec.pushes.adsproxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.uniplay.adsdk.AdBannerListener;
import com.uniplay.adsdk.AdView;
import com.uniplay.adsdk.InterstitialAd;
import com.uniplay.adsdk.InterstitialAdListener;

import net.talmetec.pushes.UMPushMain;

public class WanzhuanProxy implements InterstitialAdListener,AdBannerListener {
	private AdView bannerAD;
    private Activity curActivity ;
    private InterstitialAd interstitialAd ; 
    private String key;
 
    public WanzhuanProxy(Activity curAct,String key){
        curActivity = curAct ;
        this.key = key;
        interstitialAd = new InterstitialAd( curActivity , key ) ;
 
        interstitialAd.setInterstitialAdListener( this ) ;
    }
 
    public void showFull(){
    	// The request event is recorded after either branch, so it counts loads as well as
    	// immediate shows.
    	if(interstitialAd.isInterstitialAdReady()==true){
    	    interstitialAd.showInterstitialAd( curActivity ) ; //显示插屏广告
    	}else{
    	    interstitialAd.loadInterstitialAd() ; //如果没有准备则加载插屏广告
    	}
        MobclickAgent.onEvent(curActivity, "ad_wanzhuan_full", "full_请求");
    }

	@SuppressLint("RtlHardcoded")
	public void showBanner(int bannerPosition){
		// Built on each call and stored, so closeBanner detaches the most recently shown banner.
		bannerAD = new AdView(curActivity,key);
		bannerAD.setAdListener(this);
		/* 创建LayoutParams对象，该对象定义了广告位的显示位置 */
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Positions 1 to 3 place the banner top left, centre and right, and 4 to 6 bottom left,
		// centre and right; other values leave gravity unset.
		switch (bannerPosition) {
			case 1:
				layoutParams.gravity = Gravity.LEFT
				| Gravity.TOP;
				break;
			case 2:
				layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				break;
			case 3:
				layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
				break;
			case 4:
				layoutParams.gravity = Gravity.LEFT
				| Gravity.BOTTOM;
				break;
			case 5:
				layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				break;
			case 6:
				layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
		}

		/* 将广告位加入界面显示 */
		curActivity.addContentView(bannerAD, layoutParams);
		
		MobclickAgent.onEvent(curActivity, "ad_wanzhuan_banner", "banner_请求");
	}

	public void closeBanner() {
		// 关闭广告
		if(bannerAD != null){
			// The null checks make this a no-op before any banner was shown or after it was
			// already removed.
			ViewGroup p = (ViewGroup) bannerAD.getParent();
			if(p != null){
				p.removeView(bannerAD);
			}
		}
	}
	
	//插屏回调
	
    /**
     * 插屏广告拉取成功时调用
    */
    @Override
    public void onInterstitialAdReady() {
    	// Shows the ad as soon as a load finishes, completing a showFull call that found nothing
    	// ready.
    	interstitialAd.showInterstitialAd( curActivity ) ; //显示插屏广告
        MobclickAgent.onEvent(curActivity, "ad_wanzhuan_full", "full_加载完成");
    }
    
    /**
     * 插屏广告展示时调用
    */
    @Override
    public void onInterstitialAdShow() {
    	MobclickAgent.onEvent(curActivity, "ad_wanzhuan_full", "full_显示");
    }
    
    /**
     * 插屏广告失败时调用
    */
    @Override
    public void onInterstitialAdFailed(String error_msg) {
    	UMPushMain.showFull();
    	MobclickAgent.onEvent(curActivity, "ad_wanzhuan_full", "full_错误");
    }
    
    /**
     * 插屏广告被关闭
    */
    @Override
    public void onInterstitialAdClose() {
    	MobclickAgent.onEvent(curActivity, "ad_wanzhuan_full", "full_关闭");
    }


    /**
     * 插屏广告被点击
    */
    @Override
    public void onInterstitialAdClick() {
    	MobclickAgent.onEvent(curActivity, "ad_wanzhuan_full", "full_点击");
		// Clicks on both ad kinds report the same pay call, with 0.15 as its first argument where
		// the Baidu and self proxies pass 0.2.
		UMGameAgent.pay(0.15, 1 , 21);
    }

	@Override
	public void onAdShow(Object adView) {
		MobclickAgent.onEvent(curActivity, "ad_wanzhuan_banner",
				"banner_显示");
	}

	@Override
	public void onAdClick() {
		MobclickAgent.onEvent(curActivity, "ad_wanzhuan_banner",
				"banner_点击");
		UMGameAgent.pay(0.15, 1 , 21);
	}

	@Override
	public void onAdError(String error) {
		UMPushMain.showBanner();
		MobclickAgent.onEvent(curActivity, "ad_wanzhuan_banner",
				"banner_错误");
	}
}
