/*
 * Drives UMPushMain the way a game's Activity would, inside Robolectric, with Example's local
 * server supplying the own-ad pictures. Each test starts that server and an Activity, builds
 * own-ad entries with ad, calls init, then steps the main looper with idleUntil until the
 * asynchronous result shows. Results are read from three places: the content FrameLayout for
 * banners and own interstitials, ShadowDialog for SDK interstitials, and ShadowLog for the
 * analytics lines. UMPushMain keeps its turn counters in static fields that only init resets, so
 * every test calls init first, and the count of showFull or showBanner calls picks which source
 * answers.
 */
package net.talmetec.pushes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import net.talmetec.pushes.adsproxy.SelfVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job as a game's Activity starts it: UMPushMain.init, then UMPushMain's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class UMPushMainTest {

	/**
	 * Started fresh for each test on a free port, so the picture URLs built by ad must be made
	 * after setUp.
	 */
	private HttpServer server;
	private Activity activity;
	private FrameLayout content;
	/**
	 * The same list object is handed to every init, so clearing it and adding entries changes what
	 * the next init receives.
	 */
	private ArrayList<SelfVO> ads = new ArrayList<SelfVO>();

	@Before
	public void setUp() throws Exception {
		// Port 0 in servePictures lets the system pick the port; ad reads it back from the
		// server's address.
		server = Example.servePictures();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Both banners and own interstitials are added as children of this view, so its child
		// count and last child are what the tests check.
		content = activity.findViewById(android.R.id.content);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	// an own-ad entry whose pictures the server serves at these paths
	private SelfVO ad(String fullPath, String url) {
		SelfVO vo = new SelfVO();
		vo.fullPic = "http://127.0.0.1:" + server.getAddress().getPort() + fullPath;
		// Replaces each "full" in the URL, e.g. /full1/160x40.png becomes /banner1/160x40.png; the
		// server answers any path ending in a size, so both pictures download.
		vo.bannerPic = vo.fullPic.replace("full", "banner");
		vo.url = url;
		ads.add(vo);
		return vo;
	}

	private void init(String baiduKey) {
		// The same key goes to both the Baidu interstitial and banner; an empty key makes both
		// fail.
		UMPushMain.init(activity, "app", "spread", baiduKey, baiduKey, "wanzhuan", ads);
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 20 ms, about four seconds, giving the download thread time to post
		// its result to the main looper.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle so that work posted during the last check runs before the final assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private static boolean logged(String line) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Matches the whole message under any tag, so both MobclickAgent and UMGameAgent lines
			// count.
			if (item.msg.equals(line)) {
				return true;
			}
		}
		return false;
	}

	private static void assertLogged(String... lines) {
		for (String line : lines) {
			assertTrue(line, logged(line));
		}
	}

	private View last() {
		// On an empty content view this index is -1, which is why awaitBanner checks the child
		// count first.
		return content.getChildAt(content.getChildCount() - 1);
	}

	private static int gravity(View view) {
		return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
	}

	private void assertOpened(String url) {
		// Takes the next started Intent off the queue, so each opened link can be checked only
		// once.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private ImageView awaitBanner() throws InterruptedException {
		idleUntil(() -> content.getChildCount() > 0 && last() instanceof ImageView);
		return (ImageView) last();
	}

	// the own ads have the third turn; they add a background, the picture and a close button
	private ImageView showOwnFull() throws InterruptedException {
		// With fullTurn at a multiple of three, the third call lands on the own ads; after one own
		// show fullTurn is again a multiple of three.
		for (int i = 0; i < 3; i++) {
			UMPushMain.showFull();
		}
		idleUntil(() -> content.getChildCount() == 3);
		// Child 0 is the background and child 2 the close button, so the picture is the middle
		// child.
		return (ImageView) content.getChildAt(1);
	}

	private static Object bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private void assertInterstitialJob(String event, String pay) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertLogged(event + " full_请求", event + " full_加载完成", event + " full_显示");
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertLogged(event + " full_点击", "pay " + pay + " 1 21");
		dialog.dismiss();
		// The dismiss callback is posted, so the looper must run before the close line is logged.
		shadowOf(Looper.getMainLooper()).idle();
		assertLogged(event + " full_关闭");
	}

	private void assertBannerJob(Class<?> type, int gravity, String event, String pay) {
		// SDK banners report only after a posted callback on attach, so the looper runs before
		// anything is read.
		shadowOf(Looper.getMainLooper()).idle();
		View banner = last();
		assertTrue(type.isInstance(banner));
		assertEquals(gravity, gravity(banner));
		// the banner takes only its own size, so that its position shows
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, banner.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, banner.getLayoutParams().height);
		banner.performClick();
		assertLogged(event + " banner_请求", event + " banner_显示", event + " banner_点击",
				"pay " + pay + " 1 21");
		UMPushMain.closeBanner();
		// closeBanner must detach the banner from the content view.
		assertNull(banner.getParent());
	}

	@Test
	public void baiduInterstitial() {
		init("baidu");
		UMPushMain.showFull();
		shadowOf(Looper.getMainLooper()).idle();
		assertInterstitialJob("ad_baidu_full", "0.2");
	}

	@Test
	public void baiduBanner() {
		init("baidu");
		UMPushMain.showBanner(3);
		// Position 3 gives RIGHT | TOP; the other tests show 2, 4 and 6 giving other corners and 7
		// giving no gravity.
		assertBannerJob(com.baidu.mobads.AdView.class, Gravity.RIGHT | Gravity.TOP,
				"ad_baidu_banner", "0.2");
		assertLogged("ad_baidu_banner banner_加载完成");
	}

	@Test
	public void wanzhuanInterstitial() {
		init("baidu");
		UMPushMain.showFull();
		UMPushMain.showFull();
		shadowOf(Looper.getMainLooper()).idle();
		assertInterstitialJob("ad_wanzhuan_full", "0.15");
	}

	@Test
	public void wanzhuanBanner() {
		init("baidu");
		UMPushMain.showBanner(4);
		UMPushMain.showBanner();
		// The second showBanner call takes turn 1, the Wanzhuan source, and keeps position 4 from
		// the first call.
		assertBannerJob(com.uniplay.adsdk.AdView.class, Gravity.LEFT | Gravity.BOTTOM,
				"ad_wanzhuan_banner", "0.15");
	}

	@Test
	public void ownInterstitial() throws Exception {
		SelfVO one = ad("/full1/160x100.png", "https://example.com/one");
		SelfVO two = ad("/full2/200x100.png", "https://example.com/two");
		init("baidu");
		showOwnFull();
		assertEquals(Gravity.CENTER, gravity(content.getChildAt(1)));
		assertEquals("X", ((Button) content.getChildAt(2)).getText().toString());
		content.getChildAt(2).performClick();
		assertEquals(0, content.getChildCount());
		assertLogged("ad_self_full full_关闭");

		ImageView picture = showOwnFull();
		// Which entry shows is not fixed, so it is found by comparing the bitmap held on the
		// entry.
		SelfVO shown = bitmap(picture) == one.fullBitmap ? one : two;
		SelfVO other = shown == one ? two : one;
		picture.performClick();
		assertOpened(shown.url);
		assertLogged("ad_self_full full_点击", "pay 0.2 1 21");
		// the entry left the pool: only the other one shows now
		for (int i = 0; i < 4; i++) {
			// Repeating four times checks the tapped entry never comes back while the pool still
			// holds the other.
			idleUntil(() -> bitmap(picture) == other.fullBitmap);
			UMPushMain.closeFull();
			assertEquals(0, content.getChildCount());
			showOwnFull();
		}
	}

	@Test
	public void ownBanner() throws Exception {
		SelfVO one = ad("/full1/160x40.png", "https://example.com/one");
		SelfVO two = ad("/full2/200x40.png", "https://example.com/two");
		init("baidu");
		UMPushMain.showBanner(6);
		UMPushMain.showBanner();
		UMPushMain.showBanner();
		ImageView banner = awaitBanner();
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, gravity(banner));
		SelfVO shown = bitmap(banner) == one.bannerBitmap ? one : two;
		SelfVO other = shown == one ? two : one;
		banner.performClick();
		assertOpened(shown.url);
		assertLogged("ad_self_banner banner_点击", "pay 0.2 1 21");
		// handed on to the next source, and the entry left the pool: only the other one shows now
		assertTrue(last() instanceof com.baidu.mobads.AdView);
		for (int i = 0; i < 4; i++) {
			UMPushMain.showBanner();
			UMPushMain.showBanner();
			banner = awaitBanner();
			assertEquals(1, content.getChildCount());
			assertSame(other.bannerBitmap, bitmap(banner));
			UMPushMain.showBanner();
		}
	}

	@Test
	public void failedSourceHandsOn() throws Exception {
		ad("/full1/160x40.png", "https://example.com/one");
		// Empty Baidu keys and an empty Wanzhuan key make both SDK sources fail, so one showFull
		// passes through all three sources.
		UMPushMain.init(activity, "app", "spread", "", "", "", ads);
		// neither SDK has a key: the interstitial and the banner go on to the own ads
		UMPushMain.showFull();
		idleUntil(() -> content.getChildCount() == 3);
		assertLogged("ad_baidu_full full_错误", "ad_wanzhuan_full full_错误");
		UMPushMain.closeFull();
		UMPushMain.showBanner(2);
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, gravity(awaitBanner()));
		assertLogged("ad_baidu_banner banner_错误", "ad_wanzhuan_banner banner_错误");

		// own pictures that answer 404, or that aren't pictures, go on to Baidu
		// as on a device, data that is no picture decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		for (String path : new String[] {"/missing", "/full1/160x40.txt"}) {
			ShadowLog.clear();
			int dialogs = ShadowDialog.getShownDialogs().size();
			ads.clear();
			ad(path, "https://example.com/one");
			init("baidu");
			for (int i = 0; i < 3; i++) {
				UMPushMain.showFull();
				UMPushMain.showBanner();
			}
			idleUntil(() -> logged("ad_self_full full_图片加载失败")
					&& logged("ad_self_banner banner_图片加载失败"));
			// Turns 0 and 1 show SDK dialogs and the failed own ad hands on to Baidu, which shows
			// a third.
			assertEquals(dialogs + 3, ShadowDialog.getShownDialogs().size());
			assertTrue(last() instanceof com.baidu.mobads.AdView);
		}
	}

	@Test
	public void ownPoolRefillsAndPictureIsDownloadedOnce() throws Exception {
		ad("/full1/160x100.png", "https://example.com/one");
		init("baidu");
		ImageView picture = showOwnFull();
		UMPushMain.closeFull();
		// the tap empties the pool, which refills; the picture is already on the entry
		server.stop(0);
		picture.performClick();
		idleUntil(() -> content.getChildCount() == 3);
		// The very same ImageView is reused.
		assertSame(picture, content.getChildAt(1));
	}

	@Test
	public void portraitFitsWidth() throws Exception {
		ad("/full1/160x100.png", "https://example.com/one");
		init("baidu");
		// the screen is 320 px wide
		assertEquals(2f, showOwnFull().getScaleX(), 0.001f);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeFitsHeight() throws Exception {
		ad("/full1/160x100.png", "https://example.com/one");
		init("baidu");
		// the screen is 320 px high, and 100 px is left spare
		assertEquals(1.6f, showOwnFull().getScaleX(), 0.001f);
	}

	@Test
	public void closeBannerTwiceOrEarlyAndPositionOutOfRange() {
		init("baidu");
		UMPushMain.closeBanner();
		// Position 7 lies outside the handled positions, so the banner gets no gravity.
		UMPushMain.showBanner(7);
		assertEquals(FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, gravity(last()));
		UMPushMain.closeBanner();
		UMPushMain.closeBanner();
		// Closing before any show, and closing twice, leave nothing behind and throw nothing.
		assertEquals(0, content.getChildCount());
	}
}
