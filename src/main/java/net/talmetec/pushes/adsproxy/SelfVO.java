/*
 * Holds one ad entry for SelfProxy: picture urls, bitmaps cached from them, the link opened on
 * click, and the type last requested.
 */
package net.talmetec.pushes.adsproxy;

import android.graphics.Bitmap;

public class SelfVO
{

	public String spreadPic;
	public Bitmap fullBitmap;
	public String fullPic;
	public Bitmap bannerBitmap;
	public String bannerPic;
	public String url;
	public String curShowType ;
	public static final String full =  "full";
	public static final String banner =  "banner";

	public SelfVO()
	{
		curShowType = full;
	}

}
