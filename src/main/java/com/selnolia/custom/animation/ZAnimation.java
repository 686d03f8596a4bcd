/*
 * Builds a vertical TranslateAnimation whose offsets are fractions of the view's own height;
 * translationY returns this so it chains into perform. For example, 0 to -1 moves the view up by
 * its full height.
 */
package com.selnolia.custom.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 竖直平移动画, 距离以 view 自身高度为单位 (1.5 即一个半高度)
 */
public class ZAnimation {
	private float mFromY = 0f;
	private float mToY = 0f;

	public ZAnimation translationY(float fromY, float toY) {
		mFromY = fromY;
		mToY = toY;
		return this;
	}

	public void perform(View view, Animation.AnimationListener listener, long duration) {
		// Horizontal offsets are fixed at 0.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, mFromY, Animation.RELATIVE_TO_SELF, mToY);
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
}
