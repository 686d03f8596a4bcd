/*
 * Effect that passes y, not x, to the set transformer as the page position, and does nothing while
 * no transformer is set. initState and moveTo are empty.
 */
package com.welritro.android.widget.slideshow;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * @Description : 描述:垂直滑动效果
 *
 */
@SuppressLint("NewApi")
public class VerticalEffect extends Effect {

	@Override
	public void initState() {

	}

	@Override
	public void moveTo(float x, float y, View view) {
	}

	@Override
	public void transformPage(float x, final float y, View view) {
		if (mPageTransformer != null) {
			mPageTransformer.transformPage(view, y);
		}
	}

}
