/*
 * Drives scale, translation and alpha of one view together from a single 0-to-1 ValueAnimator,
 * interpolating each value linearly on every frame. For example, scale 1 to 1.2 at a fraction of
 * 0.5 gives 1.1. One instance runs one animation at a time, even across different views.
 */
package com.selnolia.custom.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

/**
 * 缩放, 位移, 透明度在同一时间内一起变化; 结束后回调 animationOver(). 新的动画会取消未完成的上一个
 * (被取消的不回调).
 */
public class SelnoliaTimeAnimation {

	public interface SelnoliaTimeAnimationListener {
		void animationOver();
	}

	private ValueAnimator mAnimator = null;

	public SelnoliaTimeAnimation(Context context) {
	}

	public void startAnimation(final View view, final SelnoliaScale scale, final SelnoliaPosition position,
			final SelnoliaAlpha alpha, long duration, final SelnoliaTimeAnimationListener listener) {
		if (mAnimator != null) {
			// Listeners are removed before cancel, because cancel would otherwise run
			// onAnimationEnd and report animationOver for the dropped animation.
			mAnimator.removeAllListeners();
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(duration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				// Scale X and Y take the same value, so the view scales evenly.
				float s = scale.mFrom + (scale.mTo - scale.mFrom) * f;
				view.setScaleX(s);
				view.setScaleY(s);
				view.setTranslationX(position.mFromX + (position.mToX - position.mFromX) * f);
				view.setTranslationY(position.mFromY + (position.mToY - position.mFromY) * f);
				view.setAlpha(alpha.mFrom + (alpha.mTo - alpha.mFrom) * f);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener != null) {
					listener.animationOver();
				}
			}
		});
		mAnimator.start();
	}
}
