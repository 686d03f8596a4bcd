/*
 * Plain holder of one entry's data; every field is read and written only through its getter and
 * setter.
 */
package com.selnolia.custom.app;

import android.graphics.Bitmap;

/**
 * One installed app or one web (recommended) entry. A web entry carries its WebSoftInfo as tag;
 * a non-null object marks the shortcut row's "add" tile.
 */
public class APPSoftInfo {
	/**
	 * No initial value, so getPackageName returns null until setPackageName is called.
	 */
	private String mPackageName;
	/**
	 * Starts as "", but setLabelName and setVersionName accept null unchanged; only setType
	 * replaces null with "".
	 */
	private String mLabelName = "";
	private String mType = "";
	private Object mTag;
	private boolean mWebData = false;
	private Object mObject;
	private Bitmap mAppIconBitmap;
	/**
	 * 0 until set, as is mFirstInstallTime.
	 */
	private int mClickCount = 0;
	private long mFirstInstallTime = 0;
	private String mVersionName = "";

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public String getLabelName() {
		return mLabelName;
	}

	public void setLabelName(String labelName) {
		mLabelName = labelName;
	}

	/**
	 * Never null: "" when the app has no type.
	 */
	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type == null ? "" : type;
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public boolean isWebData() {
		return mWebData;
	}

	public void setWebData(boolean webData) {
		mWebData = webData;
	}

	public Object getObject() {
		return mObject;
	}

	public void setObject(Object object) {
		mObject = object;
	}

	public Bitmap getAppIconBitmap() {
		return mAppIconBitmap;
	}

	public void setAppIconBitmap(Bitmap bitmap) {
		mAppIconBitmap = bitmap;
	}

	public int getClickCount() {
		return mClickCount;
	}

	public void setClickCount(int clickCount) {
		mClickCount = clickCount;
	}

	public long getFirstInstallTime() {
		return mFirstInstallTime;
	}

	public void setFirstInstallTime(long firstInstallTime) {
		mFirstInstallTime = firstInstallTime;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public void setVersionName(String versionName) {
		mVersionName = versionName;
	}
}
