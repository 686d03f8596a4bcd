/*
 * Scales pages linearly from 1 at the center down to 0.75 three pages away, and fades them to
 * alpha 0.25 there. Pages with positive position are pushed back on Z by that position. For
 * example, position 1.5 gives scale 0.875, alpha 0.625 and Z -1.5.
 */
package com.welritro.android.widget.slideshow;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 景深效果：离中心越远的页面越小、越透明，中心以下的页面沉到后面
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	@SuppressLint("NewApi")
	public void transformPage(View page, float position) {
		float distance = Math.min(Math.abs(position), 3f);
		float scale = 1f - (1f - MIN_SCALE) * distance / 3f;
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setAlpha(1f - distance / 4f);
		page.setTranslationZ(position > 0 ? -position : 0);
	}
}
