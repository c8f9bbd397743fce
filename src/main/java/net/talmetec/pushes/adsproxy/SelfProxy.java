/*
 * Shows the app's own ads, taken from a list of SelfVO entries, as a banner or a full-screen
 * interstitial. Both show methods go through loadPic, which picks a random entry, fetches its
 * picture on a background thread when it isn't cached, and posts the entry, or null on failure, to
 * one of two handlers. The handlers add the views to the activity, and a null message hands the
 * request to UMPushMain instead. Clicking an ad opens its url and drops that entry from the
 * rotation until the list is refilled.
 */
package net.talmetec.pushes.adsproxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.talmetec.pushes.AndroidUtil;
import net.talmetec.pushes.UMPushMain;

public class SelfProxy
{
	private Activity curActivity;
	/**
	 * Entries still eligible for display; clicks remove from it, and loadPic refills it from
	 * selfAdList once it is empty.
	 */
	private ArrayList<SelfVO> curSelfAdList = new ArrayList<SelfVO>();
	private ArrayList<SelfVO> selfAdList ;
	private ImageView fullImageView;
	private Button bgButton;
	private Button closeButton;
	private ImageView bannerImageView;
	/**
	 * Set by showBanner before loading so the banner handler, which runs later, knows where to
	 * place the view.
	 */
	private int bannerPosition;
	private Handler	fullDataHandler;
	private Handler	bannerDataHandler;

	@SuppressLint("HandlerLeak")
	public SelfProxy(Activity curAct, ArrayList<SelfVO> adData)
	{
		curActivity = curAct;
		selfAdList = adData;

		fullImageView = new ImageView(curActivity);
		bannerImageView = new ImageView(curActivity);

		// A transparent full-screen button placed behind the interstitial picture, so touches
		// outside the picture land on it rather than on the views beneath.
		bgButton = new Button(curActivity);
		bgButton.setAlpha(0.8f);
		bgButton.setBackgroundColor(Color.parseColor("#00000000"));
		closeButton = new Button(curActivity);
		closeButton.setText("X");
		closeButton.setTextSize(25);
		closeButton.setPadding(0, 0, 0, 0);
		closeButton.setTextColor(Color.parseColor("#ffffff"));
		closeButton.setAlpha(0.8f);

		// Handler() with no Looper binds to the constructing thread, so the view work below runs
		// there and not on the download thread.
		bannerDataHandler = new Handler()
		{
			@SuppressLint("RtlHardcoded")
			public void handleMessage(Message msg)
			{
					if(msg.obj!=null){
						final SelfVO vo = (SelfVO) msg.obj;
						bannerImageView.setImageBitmap(vo.bannerBitmap);
						ViewGroup p = (ViewGroup) bannerImageView.getParent();
						if (p != null)
						{
							p.removeView(bannerImageView);
						}
		
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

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
		
						params.setMargins(0, 0, 0, 0);
		
						curActivity.addContentView(bannerImageView, params);
		
						//添加广告点击事件
						bannerImageView.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								// The clicked entry leaves curSelfAdList, so it is not picked
								// again until the list runs empty and is refilled; a new banner is
								// then requested through UMPushMain.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(vo.url));
								curActivity.startActivity(intent);	
								//去除该广告				
								curSelfAdList.remove(vo);
								//展示下一个横幅广告
								UMPushMain.showBanner();
								MobclickAgent.onEvent(curActivity, "ad_self_banner", "banner_点击");
								UMGameAgent.pay(0.2, 1 , 21);
							}
						});
					}
					else{
						UMPushMain.showBanner();
						MobclickAgent.onEvent(curActivity, "ad_self_banner", "banner_图片加载失败");
					}
			}
		};
		fullDataHandler = new Handler()
		{
			@SuppressLint("RtlHardcoded")
			public void handleMessage(Message msg)
			{
					if(msg.obj!=null){
						final SelfVO vo = (SelfVO) msg.obj;
						fullImageView.setImageBitmap(vo.fullBitmap);
						
						// All three views were added to the same content frame, so the picture's
						// parent is used to remove the two buttons as well.
						ViewGroup p = (ViewGroup) fullImageView.getParent();
						if (p != null)
						{
							p.removeView(fullImageView);
							p.removeView(closeButton);
							p.removeView(bgButton);
						}
						
						//设备尺寸适配 屏幕居中
						FrameLayout.LayoutParams bgBtnParams = new FrameLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						bgBtnParams.gravity = Gravity.CENTER;
						
						FrameLayout.LayoutParams picParams = new FrameLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						picParams.gravity = Gravity.CENTER;
		
						// Order matters: the background button goes in first so the picture, and
						// later the close button, are drawn above it.
						curActivity.addContentView(bgButton,bgBtnParams);
						curActivity.addContentView(fullImageView, picParams);
						
						WindowManager wm = curActivity.getWindowManager();
						int width = wm.getDefaultDisplay().getWidth();
						int height = wm.getDefaultDisplay().getHeight();
						
						FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(AndroidUtil.dip2px(curActivity, 40),AndroidUtil.dip2px(curActivity, 40));
						
						float scale;
						
						//横屏
						if(AndroidUtil.isLandscape(curActivity)){
							closeBtnParams.gravity = Gravity.CENTER;
							// In landscape the picture is scaled to fit the screen height, with
							// 100 extra pixels of bitmap height as room; for example, a 720px-high
							// screen and a 520px bitmap give 720 / 620 ≈ 1.16.
							scale = (float) height / (vo.fullBitmap.getHeight() + 100); 
							
							// From the centred position, negative top and right margins move the
							// close button up and right by half the scaled picture height and
							// width, then 20dp back inward, putting it near the picture's
							// top-right corner.
							int right = -(int) ((vo.fullBitmap.getWidth() * scale ) / 2 ) 
									+ AndroidUtil.dip2px(curActivity, 20);
							
							int top = -(int) ((vo.fullBitmap.getHeight() * scale ) / 2 ) 
									+ AndroidUtil.dip2px(curActivity, 20);
							
							closeBtnParams.setMargins(0, top, right , 0);
						}
						//竖屏
						else{
							closeBtnParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
							// In portrait the picture is scaled to the screen width, for example
							// 1080 / 540 = 2.0; the button sits at the right edge and only the top
							// margin lifts it by half the scaled height, less 20dp.
							scale = (float) width / vo.fullBitmap.getWidth();
							
							int top = -(int) ((vo.fullBitmap.getHeight() * scale ) / 2 ) 
									+ AndroidUtil.dip2px(curActivity, 20);
							closeBtnParams.setMargins(0, top, 0, 0);
						}
						// Scaling pivots on the view's centre by default and does not change its
						// layout size, which is why the margins above use the scaled size.
						fullImageView.setScaleX(scale);
						fullImageView.setScaleY(scale);
						
						curActivity.addContentView(closeButton, closeBtnParams);
						
						closeButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v)
							{
								ViewGroup p = (ViewGroup) fullImageView.getParent();
								p.removeView(fullImageView);
								p.removeView(closeButton);
								p.removeView(bgButton);
								MobclickAgent.onEvent(curActivity, "ad_self_full", "full_关闭");
							}
						});
		
						fullImageView.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								// Clicking the picture opens the url, retires the entry from the
								// rotation and requests another interstitial through showFull.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(vo.url));
								curActivity.startActivity(intent);	
								//去除该广告				
								curSelfAdList.remove(vo);
								//展示插屏广告
								showFull();
								MobclickAgent.onEvent(curActivity, "ad_self_full", "full_点击");
								UMGameAgent.pay(0.2, 1 , 21);
							}
						});
					}
					else{
						UMPushMain.showFull();
						MobclickAgent.onEvent(curActivity, "ad_self_full", "full_图片加载失败");
					}
			}
		};
	}

	public void showFull()
	{
		MobclickAgent.onEvent(curActivity, "ad_self_full", "full_请求");
		loadPic(SelfVO.full);
	}

	public void closeFull()
	{
		ViewGroup p = (ViewGroup) fullImageView.getParent();
		if (p != null)
		{
			p.removeView(fullImageView);
			p.removeView(closeButton);
			p.removeView(bgButton);
		}
	}

	public void showBanner(int bannerPosition)
	{
		this.bannerPosition = bannerPosition;
		loadPic(SelfVO.banner);
		MobclickAgent.onEvent(curActivity, "ad_self_banner", "banner_请求");
	}

	public void closeBanner()
	{
		ViewGroup p = (ViewGroup) bannerImageView.getParent();
		if (p != null)
		{
			p.removeView(bannerImageView);
		}
	}

	private void loadPic(final String adType){
		// Refills the rotation with a shallow copy of selfAdList once every entry has been
		// clicked, so the SelfVO objects and their cached bitmaps are shared with the original
		// list.
		if(curSelfAdList.isEmpty()){
			 curSelfAdList = (ArrayList<SelfVO>) selfAdList.clone();
		}
		//取随机数，从curSelfAdList中取图片
	    int randomIndex = 
	    (int)(Math.random()*curSelfAdList.size());  
	    // Math.random() is below 1, so the index stays in range: with 3 entries it is 0, 1 or 2.
	    final SelfVO curSelfVO = curSelfAdList.get(randomIndex);
	    
	    // The type is stored on the shared entry too, but the thread reads adType: a banner and an
	    // interstitial may pick the same entry at once.
	    curSelfVO.curShowType = adType;
	    
		new Thread(new Runnable()
		{
			InputStream is; 
			@Override
			public void run()
			{
				try
				{
					if(adType.equals(SelfVO.banner)){
						if(curSelfVO.bannerBitmap == null){
						//获取图片
						HttpURLConnection conn = (HttpURLConnection) new URL(curSelfVO.bannerPic).openConnection();
						conn.connect();
						is = conn.getInputStream();
						curSelfVO.bannerBitmap = BitmapFactory.decodeStream(is);
						is.close();
						}
						Message msg = new Message();
						// a picture that didn't decode is sent as a null obj, like any failure
						msg.obj = curSelfVO.bannerBitmap == null ? null : curSelfVO;
						bannerDataHandler.sendMessage(msg);
					}
					else if(adType.equals(SelfVO.full)){
						if(curSelfVO.fullBitmap == null){
							//获取图片
							HttpURLConnection conn = (HttpURLConnection) new URL(curSelfVO.fullPic).openConnection();
							conn.connect();
							is = conn.getInputStream();
							curSelfVO.fullBitmap = BitmapFactory.decodeStream(is);
							is.close();
							}
						Message msg = new Message();
						// a picture that didn't decode is sent as a null obj, like any failure
						msg.obj = curSelfVO.fullBitmap == null ? null : curSelfVO;
						fullDataHandler.sendMessage(msg);
					}
				}
				catch (Exception e)
				{
					// Any exception, from the network or from parsing, is reported the same way as
					// a failed decode: a null obj routed by adType.
					Message msg = new Message();
					msg.obj = null;
					if(adType.equals(SelfVO.banner)){
						bannerDataHandler.sendMessage(msg);
					}else{
						fullDataHandler.sendMessage(msg);
					}
					
					e.printStackTrace();
				}
			}

		}).start();
	
		
	}

}
