package net.talmetec.pushes;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.talmetec.pushes.adsproxy.SelfVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does a game Activity's part in Robolectric, with the own-ad pictures served on
 * 127.0.0.1, and prints what was logged and what is on screen. Run it with
 * mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		// Port 0 lets the system pick a free port, so the site address is built from the port
		// actually bound.
		HttpServer server = servePictures();
		String site = "http://127.0.0.1:" + server.getAddress().getPort();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<SelfVO> ads = new ArrayList<SelfVO>();
		// Two own-ad entries. Each picture path names the size the server draws, so
		// /full1/540x300.png comes back as a 540 by 300 PNG.
		for (int i = 1; i <= 2; i++) {
			SelfVO vo = new SelfVO();
			vo.fullPic = site + "/full" + i + "/540x300.png";
			vo.bannerPic = site + "/banner" + i + "/320x50.png";
			vo.url = "https://example.com/game" + i;
			ads.add(vo);
		}
		UMPushMain.init(activity, "baidu-app", "baidu-spread", "baidu-full", "baidu-banner",
				"wanzhuan", ads);

		// each source in turn: Baidu, Wanzhuan, own ads
		UMPushMain.showBanner(5);
		// Calls without a position reuse 5 from the first call. These two take the Wanzhuan turn
		// and then the own-ads turn, and each call removes the banner before it.
		UMPushMain.showBanner();
		UMPushMain.showBanner();
		// Turns 0, 1 and 2 go to Baidu, Wanzhuan and the own ads.
		for (int i = 0; i < 3; i++) {
			UMPushMain.showFull();
		}

		// the own ads' pictures arrive from a download thread
		FrameLayout content = activity.findViewById(android.R.id.content);
		// Stops once two ImageViews are on screen, or after 100 rounds of 50 ms (about 5 s)
		// without failing. Idling runs posted main-thread work, and the sleep gives the download
		// thread time.
		for (int i = 0; i < 100 && countImages(content) < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);

		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Only the two analytics tags are printed.
			if (item.tag.equals("MobclickAgent") || item.tag.equals("UMGameAgent")) {
				System.out.println(item.tag + ": " + item.msg);
			}
		}
		for (int i = 0; i < content.getChildCount(); i++) {
			View view = content.getChildAt(i);
			System.out.println("view: " + view.getClass().getName() + " gravity "
					+ ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
		}
		System.out.println("dialogs shown: " + ShadowDialog.getShownDialogs().size());
	}

	/**
	 * Serves on 127.0.0.1 a picture of the size that its path names, such as /full1/540x300.png;
	 * a .txt path answers 200 with no picture, and any other path answers 404.
	 */
	static HttpServer servePictures() throws IOException {
		// A backlog of 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The pattern must match the whole path: group 1 is the width and group 2 the
				// height.
				Matcher size = Pattern.compile(".*/(\\d+)x(\\d+)\\.png")
						.matcher(exchange.getRequestURI().getPath());
				if (!size.matches()) {
					// A length of -1 sends headers with no body.
					exchange.sendResponseHeaders(
							exchange.getRequestURI().getPath().endsWith(".txt") ? 200 : 404, -1);
					exchange.close();
					return;
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				// A new BufferedImage starts all zero, so the picture is black.
				ImageIO.write(new BufferedImage(Integer.parseInt(size.group(1)),
						Integer.parseInt(size.group(2)), BufferedImage.TYPE_INT_RGB), "png", png);
				// The PNG is encoded first so the body length is known before the headers go out.
				exchange.sendResponseHeaders(200, png.size());
				exchange.getResponseBody().write(png.toByteArray());
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/**
	 * Counts direct children only.
	 */
	private static int countImages(ViewGroup content) {
		int count = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof ImageView) {
				count++;
			}
		}
		return count;
	}
}
