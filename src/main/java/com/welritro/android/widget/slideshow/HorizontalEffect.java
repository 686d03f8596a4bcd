package com.welritro.android.widget.slideshow;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * @Description : 描述:水平滑动的效果
 *
 */
@SuppressLint("NewApi")
public class HorizontalEffect extends Effect {

	@Override
	public void initState() {

	}

	@Override
	public void moveTo(float x, float bili, View mImageView) {
	}

	@Override
	public void transformPage(float x, float bili, View mImageView) {
		// Does nothing until a transformer is set. Only x is passed as the page position; bili is
		// ignored.
		if (mPageTransformer != null) {
			mPageTransformer.transformPage(mImageView, x);
		}
	}

}
