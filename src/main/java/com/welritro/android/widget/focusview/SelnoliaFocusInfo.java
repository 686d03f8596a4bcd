package com.welritro.android.widget.focusview;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Mutable settings record: a tag, the RelativeLayout, a drawable, a fade flag, a duration and
 * outer width and height margins.
 */
public class SelnoliaFocusInfo {
	private String tag = null;
	private RelativeLayout viewGroup = null;
	private Drawable drawable = null;
	private boolean isAlpha = true;
	private int mDuration;
	private float outWidth = 0;
	private float outHeight = 0;

	/**
	 * Focus info class constructor
	 * @param tag
	 * @param viewGroup
	 * @param drawable
	 */
	public SelnoliaFocusInfo(String tag,RelativeLayout viewGroup,Drawable drawable) {
		// This form leaves isAlpha true, the duration 0 and both out margins 0.
		this.tag = tag;
		this.viewGroup = viewGroup;
		this.drawable= drawable;
	}

	/**
	 * 
	 * @param tag
	 * @param viewGroup
	 * @param drawable
	 * @param isAlpha may set this parameter to false for quick switch
	 * @param duration
	 * @param outWidth Zooms the width of the margin 
	 * @param outHeight Zoom the height of the margin 
	 */

	public SelnoliaFocusInfo(String tag,RelativeLayout viewGroup,Drawable drawable, boolean isAlpha,int duration, float outWidth, float outHeight){
		this.tag = tag;
		this.viewGroup = viewGroup;
		this.drawable = drawable;
		this.isAlpha = isAlpha;
		mDuration = duration;
		this.outWidth=outWidth;
		this.outHeight=outHeight;
	}
	
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	/**
	 * Returned as ViewGroup, but every setter and constructor only accepts a RelativeLayout, so a
	 * cast back to RelativeLayout holds.
	 */
	public ViewGroup getViewGroup() {
		return viewGroup;
	}
	public void setViewGroup(RelativeLayout viewGroup) {
		this.viewGroup = viewGroup;
	}
	public Drawable getDrawable() {
		return drawable;
	}
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	public boolean isAlpha() {
		return isAlpha;
	}
	public void setAlpha(boolean isAlpha) {
		this.isAlpha = isAlpha;
	}
	public int getDuration() {
		return mDuration;
	}
	public void setDuratioin(int duration) {
		this.mDuration = duration;
	}

	public float getOutWidth() {
		return outWidth;
	}

	public void setOutWidth(float outWidth) {
		this.outWidth = outWidth;
	}

	public float getOutHeight() {
		return outHeight;
	}

	public void setOutHeight(float outHeight) {
		this.outHeight = outHeight;
	}
}
