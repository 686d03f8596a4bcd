/*
 * Moves a float position measured in index units, converted to para units by multiplying by para.
 * scrollToTargetIndex starts an interpolated move over a duration, and flingTo starts a
 * decelerating throw clamped to a range. The caller then calls computeOffset each frame and reads
 * getCurrentIndex or getCurrentPara afterwards. dragBy and setCurrentIndex stop any motion. All
 * modes share mCurrentIndex and mStartTime, so starting one cancels the other.
 */
package com.welritro.android.widget.focusview;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 一个随时间变化的值（单位：index）。para 表示一个 index 等于多少 para 单位，
 * getCurrentPara() == getCurrentIndex() * para。
 * 动画（scrollToTargetIndex）、拖动（dragBy）与惯性滑动（flingTo）共用同一个值。
 */
public class SelnoliaScroller {
	private static final int MODE_REST = 0;
	private static final int MODE_SCROLL = 1;
	private static final int MODE_FLING = 2;
	/** 惯性滑动的减速度，para 单位每秒平方 */
	private static final float DECELERATION = 4000f;

	private float mPara;
	private Interpolator mInterpolator;
	private int mMode = MODE_REST;

	private float mCurrentIndex;
	private float mStartIndex;
	private float mTargetIndex;
	private long mStartTime;
	private int mDuration;

	// 惯性滑动：起点与范围（para 单位），初速度（para 单位每秒，带方向）
	private double mFlingStart;
	private double mFlingMin, mFlingMax;
	private float mFlingVelocity;
	private float mCurrVelocity;

	public SelnoliaScroller(Context context, float start, float para) {
		this(context, start, para, new DecelerateInterpolator());
	}

	public SelnoliaScroller(Context context, float start, float para, Interpolator interpolator) {
		mCurrentIndex = start;
		mPara = para;
		mInterpolator = interpolator;
	}

	/** 从当前值动画到 target（也打断正在进行的动画或滑动），ms 为 0 时直接到位 */
	public void scrollToTargetIndex(float target, int ms) {
		mStartIndex = mCurrentIndex;
		mTargetIndex = target;
		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		mDuration = ms;
		mCurrVelocity = 0;
		mMode = MODE_SCROLL;
		if (ms <= 0) {
			mCurrentIndex = target;
		}
	}

	/** 直接设置当前值并停止一切运动 */
	public void setCurrentIndex(float index) {
		mCurrentIndex = index;
		mCurrVelocity = 0;
		mMode = MODE_REST;
	}

	public float getCurrentIndex() {
		return mCurrentIndex;
	}

	public float getCurrentPara() {
		return mCurrentIndex * mPara;
	}

	/** 拖动 delta 个 para 单位，停止动画 */
	public void dragBy(int delta) {
		// delta is in para units. With para 300, a drag of 150 moves half an index.
		mCurrentIndex += delta / mPara;
		mCurrVelocity = 0;
		mMode = MODE_REST;
	}

	/**
	 * 从当前位置开始减速滑动，位置（para 单位）限制在 [min,max]。
	 * @param velocity 每 500ms 的像素数
	 */
	public void flingTo(int velocity, int min, int max, int unusedX, int unusedY) {
		// Fling math runs in para units, the same units as min and max, so the start is converted
		// from index here.
		mFlingStart = (double) mCurrentIndex * mPara;
		mFlingMin = min;
		mFlingMax = max;
		// velocity counts pixels per 500 ms and is doubled to get per second, so 1000 becomes 2000
		// per second.
		mFlingVelocity = velocity * 2f;
		mCurrVelocity = Math.abs(mFlingVelocity);
		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		mMode = mFlingVelocity == 0 ? MODE_REST : MODE_FLING;
	}

	public float getCurrVelocity() {
		return mCurrVelocity;
	}

	/**
	 * 按流逝时间推进，运动中（包括到达终点的那一次）返回 true，之后返回 false
	 */
	public boolean computeOffset() {
		if (mMode == MODE_REST) {
			return false;
		}
		long elapsed = AnimationUtils.currentAnimationTimeMillis() - mStartTime;
		if (mMode == MODE_SCROLL) {
			// When ms was 0 or less, the first call lands here and returns true once for the final
			// position.
			if (elapsed >= mDuration) {
				mCurrentIndex = mTargetIndex;
				mMode = MODE_REST;
			} else {
				float progress = mInterpolator.getInterpolation(elapsed / (float) mDuration);
				mCurrentIndex = mStartIndex + (mTargetIndex - mStartIndex) * progress;
			}
			return true;
		}
		float speed = Math.abs(mFlingVelocity);
		float sign = Math.signum(mFlingVelocity);
		// The fling stops after speed/DECELERATION seconds, and capping t there holds the position
		// at its peak. For example, 2000 per second stops after 0.5 s, having travelled 2000*0.5 -
		// 4000*0.25/2 = 500 para units.
		float t = Math.min(elapsed / 1000f, speed / DECELERATION);
		double pos = mFlingStart + sign * (speed * t - DECELERATION * t * t / 2);
		mCurrVelocity = speed - DECELERATION * t;
		// Reaching either bound ends the fling at that bound even if speed remains.
		if (pos <= mFlingMin || pos >= mFlingMax) {
			pos = Math.max(mFlingMin, Math.min(mFlingMax, pos));
			mCurrVelocity = 0;
		}
		mCurrentIndex = (float) (pos / mPara);
		if (mCurrVelocity <= 0) {
			mCurrVelocity = 0;
			mMode = MODE_REST;
		}
		return true;
	}
}
