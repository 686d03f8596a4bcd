/*
 * Maps package names to big and small drawable resource ids through two static tables filled once
 * when the class loads. Instances carry one home tile's views and package fields as public mutable
 * state with no logic of their own. getBigDraw and getSmallDraw return -1 for null, blank or
 * unlisted names, so callers must test for -1 before using the result as a resource id.
 */
package com.selnolia.bean;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolia.ziui5.R;

import java.util.HashMap;

public class HomeAppInfo {
	/**
	 * Both tables use the same eight package keys. The small table holds the _s variant for every
	 * key but one, youtube.tv, which maps to the same drawable in both tables.
	 */
	private static HashMap<String, Integer> sSmallDrawMap = new HashMap<String, Integer>();
	private static HashMap<String, Integer> sBigDrawMap = new HashMap<String, Integer>();
	static {
		sBigDrawMap.put("com.selnolia.fileexplorer",
				R.drawable.mang_file_icon);
		sBigDrawMap.put("com.selnolia.rtk.hdmi",
				R.drawable.mang_hdmi_nomal_icon);
		sBigDrawMap.put("com.android.quick.settings",
				R.drawable.quick_setting);
		sBigDrawMap.put("com.android.chrome",
				R.drawable.mang_web_icon);
		sBigDrawMap.put("com.android.browser",
				R.drawable.mang_web_icon);
		sBigDrawMap.put("com.selnolia.audioplayer",
				R.drawable.mang_music_icon);
		sBigDrawMap.put("ru.tiardev.kinotrend",
				R.drawable.mang_poster_icon);
		sBigDrawMap.put("com.google.android.youtube.tv",
				R.drawable.mang_zdmc_new_nomal_icon);
		
		sSmallDrawMap.put("com.selnolia.fileexplorer",
				R.drawable.mang_file_icon_s);
		sSmallDrawMap.put("com.selnolia.rtk.hdmi",
				R.drawable.mang_hdmi_nomal_icon_s);
		sSmallDrawMap.put("com.android.quick.settings",
				R.drawable.quick_setting_s);
		sSmallDrawMap.put("com.android.chrome",
				R.drawable.mang_web_icon_s);
		sSmallDrawMap.put("com.android.browser",
				R.drawable.mang_web_icon_s);
		sSmallDrawMap.put("com.selnolia.audioplayer",
				R.drawable.mang_music_icon_s);
		sSmallDrawMap.put("ru.tiardev.kinotrend",
				R.drawable.mang_poster_icon_s);
		sSmallDrawMap.put("com.google.android.youtube.tv",
				R.drawable.mang_zdmc_new_nomal_icon);
	}

	public static int getBigDraw(String pname) {
		int result = -1;
		// Example: "  " trims to empty and returns -1, and an unlisted name fails containsKey and
		// also returns -1. The trim only rejects blank names; a name with surrounding spaces is
		// looked up untrimmed and so misses.
		if (pname != null && !pname.trim().equals("") && sBigDrawMap.containsKey(pname))
			result = sBigDrawMap.get(pname);
		return result;	
	}
	public static int getSmallDraw(String pname) {
		int result = -1;
		if (pname != null && !pname.trim().equals("") && sSmallDrawMap.containsKey(pname))
			result = sSmallDrawMap.get(pname);
		return result;
	}

	public RelativeLayout mFocusView = null;
	public ImageView mIconView = null;
	public ImageView mHintIconView = null;
	public ImageView mReplaceIconView = null;
	public TextView mTitleView = null;
	
	public String mPname = null;
	public String mHintPname = null;
	public String mHintTitle = null;
	/**
	 * mTag starts as an empty string, while the other String fields start as null.
	 */
	public String mTag = "";
	
	public boolean isHintApp = false;
}
