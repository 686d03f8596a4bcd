/*
 * Base for slideshow page effects. It holds a ViewPager.PageTransformer that subclasses may
 * forward to, and logs the concrete subclass name under the tag "effect" each time an instance is
 * built.
 */
package com.welritro.android.widget.slideshow;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

public abstract class Effect {
	protected ViewPager.PageTransformer mPageTransformer;

	public Effect() {
		Log.d("effect", getClass().getSimpleName());
	}

	/**
	 * May store null; HorizontalEffect and VerticalEffect skip the transform while the transformer
	 * is null.
	 */
	public void setPageTransformer(ViewPager.PageTransformer pt) {
		this.mPageTransformer = pt;
	}

	/**
	 * 事件回调
	 * x:坐标x
	 * y:当前坐标偏移系数
	 *
	 */
	public abstract void moveTo(final float x, final float y, View view);
	
	/**控制图片的视觉效果
	 * @param x X坐标
	 * @param y 第二个坐标值
	 */
	public abstract void transformPage(float x, float y,View view);

	/**
	 * 初始化图片的状态
	 *
	 */
	public abstract void initState();

}
