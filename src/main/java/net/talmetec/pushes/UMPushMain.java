package net.talmetec.pushes;

import android.app.Activity;

import java.util.ArrayList;

import net.talmetec.pushes.adsproxy.BaiduProxy;
import net.talmetec.pushes.adsproxy.SelfProxy;
import net.talmetec.pushes.adsproxy.SelfVO;
import net.talmetec.pushes.adsproxy.WanzhuanProxy;

/**
 * The library's start, called from a game's Activity. Each request goes to the next source in
 * turn (Baidu, Wanzhuan, own ads), and a source that fails calls back here so the next one tries.
 */
public class UMPushMain {

	/**
	 * State is static, so a second init replaces all three proxies and restarts both turns.
	 */
	private static BaiduProxy baiduProxy;
	private static WanzhuanProxy wanzhuanProxy;
	private static SelfProxy selfProxy;
	private static int fullTurn;
	private static int bannerTurn;
	/**
	 * init does not reset this. It keeps the last value given to showBanner(int), and is 0 before
	 * any.
	 */
	private static int bannerPosition;

	/**
	 * Must run on the UI thread: SelfProxy's handlers bind to the thread that builds them.
	 */
	public static void init(Activity activity, String baiduAppID, String baiduSpreadKey,
			String baiduFullKey, String baiduBannerKey, String wanzhuanKey, ArrayList<SelfVO> selfAds) {
		baiduProxy = new BaiduProxy(activity, baiduAppID, baiduSpreadKey, baiduFullKey, baiduBannerKey);
		wanzhuanProxy = new WanzhuanProxy(activity, wanzhuanKey);
		selfProxy = new SelfProxy(activity, selfAds);
		fullTurn = 0;
		bannerTurn = 0;
	}

	/**
	 * init must run first, because the proxies are null until then.
	 */
	public static void showFull() {
		switch (fullTurn++ % 3) {
		case 0:
			baiduProxy.showFull();
			break;
		case 1:
			wanzhuanProxy.showFull();
			break;
		default:
			selfProxy.showFull();
			break;
		}
	}

	/**
	 * Stores the position for later showBanner() calls, then takes the next turn.
	 */
	public static void showBanner(int bannerPosition) {
		UMPushMain.bannerPosition = bannerPosition;
		showBanner();
	}

	public static void showBanner() {
		// the proxies don't remove an earlier banner
		closeBanner();
		switch (bannerTurn++ % 3) {
		case 0:
			baiduProxy.showBanner(bannerPosition);
			break;
		case 1:
			wanzhuanProxy.showBanner(bannerPosition);
			break;
		default:
			selfProxy.showBanner(bannerPosition);
			break;
		}
	}

	/**
	 * No record is kept of which source shows, so every source is asked to close. Closing twice,
	 * or before any banner, removes nothing.
	 */
	public static void closeBanner() {
		baiduProxy.closeBanner();
		wanzhuanProxy.closeBanner();
		selfProxy.closeBanner();
	}

	public static void closeFull() {
		// the SDK interstitials close themselves
		selfProxy.closeFull();
	}
}
