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
	public void moveTo(float x, float y, View view) {
	}

	@Override
	public void transformPage(float x, float y, View view) {
		// Does nothing until a transformer is set. Only x is passed as the page position; y is
		// ignored.
		if (mPageTransformer != null) {
			mPageTransformer.transformPage(view, x);
		}
	}

}
