/*
 * A View that draws a highlight drawable centred on a target rectangle. Six
 * SelnoliaFocusAnimationHolder instances animate its centre x and y, width, height and x and y
 * scale. goTO sets destinations so the highlight glides to the target, while setTO and setTOByUser
 * write current values so it jumps there at once. computeScroll steps every holder on each draw
 * and keeps redrawing while any of them runs. Once all stop, it optionally pulses the drawable's
 * alpha. onDraw turns the current holder values, plus the outer margin, into the drawable's
 * bounds.
 */
package com.welritro.android.widget.focusview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;

class CopyOfSelnoliaMoveView extends View {
	public static final int REFRESH = 0;
	public static final int BREATH = 1;

	private SelnoliaFocusAnimationAssist.TargetPackage mTargetPackage;
	private Context mContext;
	private Rect mBounds = new Rect(0, 0, 1, 1);
	private int mCenterX;
	private int mCenterY;
	private SelnoliaFocusAnimationHolder mMoveXScroller;
	private SelnoliaFocusAnimationHolder mMoveYScroller;
	private int mWidth;
	private int mHeight;
	/**
	 * Alpha step per breathing tick. Its sign flips each time a bound is reached.
	 */
	private int mAlphaSpeed = 20;
	/**
	 * Passed as the speed argument to every setDestinationIndex call.
	 */
	private float mSpeed = 0.7f;
	/**
	 * Extra total width and height added after scaling. Half of each lands on either side of the
	 * centre.
	 */
	private float mOutWidth = 0;
	private float mOutHeight = 0;
	private SelnoliaFocusAnimationHolder mWidthScroller;
	private SelnoliaFocusAnimationHolder mHeightScroller;
	private Drawable mLight;
	/**
	 * Reused on every draw so no Rect is allocated per frame.
	 */
	private Rect mRect = new Rect(0, 0, 1, 1);
	private boolean mEnableAlpha = true;
	/**
	 * Kept between 100 and 255 while breathing is on, and held at 255 otherwise.
	 */
	private int mLightAlpha = 255;
	private SelnoliaFocusAnimationHolder mScaleXScroller;
	private SelnoliaFocusAnimationHolder mScaleYScroller;
	private float mScaleX = 1f;
	private float mScaleY = 1f;
	private boolean mFirstMove = true;
	private int mDuration = 150;

	public CopyOfSelnoliaMoveView(Context context) {
		super(context);
		initView(context);
	}

	public CopyOfSelnoliaMoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CopyOfSelnoliaMoveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;

		if (SelnoliaMoveViewManager.sWidth == 1920) {
			mOutWidth *= 1.5f;
			mOutHeight *= 1.5f;
		}

		mWidthScroller = new SelnoliaFocusAnimationHolder(1.0f, 1.0f);
		mHeightScroller = new SelnoliaFocusAnimationHolder(1.0f, 1.0f);
		mMoveXScroller = new SelnoliaFocusAnimationHolder(1.0f, 1.0f);
		mMoveYScroller = new SelnoliaFocusAnimationHolder(1.0f, 1.0f);

		mScaleXScroller = new SelnoliaFocusAnimationHolder(1.0f, 100.0f);
		mScaleYScroller = new SelnoliaFocusAnimationHolder(1.0f, 100.0f);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLight != null) {
			float centerX = mMoveXScroller.getCurrentIndex();
			float centerY = mMoveYScroller.getCurrentIndex();
			float width = mWidthScroller.getCurrentIndex();
			float height = mHeightScroller.getCurrentIndex();

			float scaleX = mScaleXScroller.getCurrentIndex();
			float scaleY = mScaleYScroller.getCurrentIndex();

			// Example: width 200, scale 1.1 and out width 20 give 240. With centre x 500 this
			// yields left 380 and right 620. The int casts below truncate toward zero.
			width = width * scaleX + mOutWidth;
			height = height * scaleY + mOutHeight;

			int left = (int) (centerX - width / 2);
			int top = (int) (centerY - height / 2);
			int right = (int) (centerX + width / 2);
			int bottom = (int) (centerY + height / 2);

			mRect.set(left, top, right, bottom);
			mLight.setBounds(mRect);
			mLight.setAlpha(mLightAlpha);
			mLight.draw(canvas);
		}
	}

	public void goTO(SelnoliaFocusAnimationAssist.TargetPackage targetPackage) {
		Log.d("debug", "-----goTO----------");
		mTargetPackage = targetPackage;
		// Integer division: left 100 with width 51 gives centre 125.
		mCenterX = mTargetPackage.mLeft + (mTargetPackage.mWidth / 2);
		mCenterY = mTargetPackage.mTop + (mTargetPackage.mHeight / 2);

		mWidth = mTargetPackage.mWidth;
		mHeight = mTargetPackage.mHeight;

		// Only destinations are set here. The holders advance in computeScroll, which runs during
		// the redraw that postInvalidate schedules.
		mWidthScroller.setDestinationIndex(mWidth, 1, mSpeed, true, true);
		mHeightScroller.setDestinationIndex(mHeight, 1, mSpeed, true, true);
		mMoveXScroller.setDestinationIndex(mCenterX, 1, mSpeed, true, true);
		mMoveYScroller.setDestinationIndex(mCenterY, 1, mSpeed, true, true);

		postInvalidate();
	}

	/*
	 * 用于随意设置
	 */
	public void setTOByUser(SelnoliaFocusAnimationAssist.TargetPackage targetPackage) {
		Log.d("debug", "-----setTOByUser----------");
		mTargetPackage = targetPackage;
		mCenterX = mTargetPackage.mLeft + (mTargetPackage.mWidth / 2);
		mCenterY = mTargetPackage.mTop + (mTargetPackage.mHeight / 2);

		mWidth = mTargetPackage.mWidth;
		mHeight = mTargetPackage.mHeight;

		// Current values are written directly, so the highlight jumps. postInvalidate lets this be
		// called off the UI thread, whereas setTO calls invalidate.
		mWidthScroller.setCurrentIndex(mWidth);
		mHeightScroller.setCurrentIndex(mHeight);
		mMoveXScroller.setCurrentIndex(mCenterX);
		mMoveYScroller.setCurrentIndex(mCenterY);

		postInvalidate();
	}

	public void setTO(SelnoliaFocusAnimationAssist.TargetPackage targetPackage) {
		Log.d("debug", "-----setTo----------");
		mTargetPackage = targetPackage;
		mCenterX = mTargetPackage.mLeft + (mTargetPackage.mWidth / 2);
		mCenterY = mTargetPackage.mTop + (mTargetPackage.mHeight / 2);

		mWidth = mTargetPackage.mWidth;
		mHeight = mTargetPackage.mHeight;

		mWidthScroller.setCurrentIndex(mWidth);
		mHeightScroller.setCurrentIndex(mHeight);
		mMoveXScroller.setCurrentIndex(mCenterX);
		mMoveYScroller.setCurrentIndex(mCenterY);

		invalidate();
	}

	public void updateScale(float scaleX, float scaleY) {
		Log.d("debug", "-----updateScale------mWidth---= " + mWidth + "  ,,mHeight---= " + mHeight);
		mScaleX = scaleX;
		mScaleY = scaleY;
		// Only the scale holders get new destinations; position and size keep their own.
		mScaleXScroller.setDestinationIndex(mScaleX, 1, mSpeed, true, true);
		mScaleYScroller.setDestinationIndex(mScaleY, 1, mSpeed, true, true);
		invalidate();
	}

	public void resetScale(float defaultScaleX, float defaultScaleY, Interpolator interpolator) {
		// Does nothing until goTO, setTO or setTOByUser has stored a target.
		if (mTargetPackage != null) {
			mScaleX = defaultScaleX;
			mScaleY = defaultScaleY;

			// New holders start at the default factors, so the scale returns there without an
			// animated transition.
			mScaleXScroller = new SelnoliaFocusAnimationHolder(mScaleX, 100.0f);
			mScaleYScroller = new SelnoliaFocusAnimationHolder(mScaleY, 100.0f);

			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// All six holders step before any of them is checked, so they advance together within one
		// frame.
		mMoveXScroller.run(this);
		mMoveYScroller.run(this);
		mWidthScroller.run(this);
		mHeightScroller.run(this);

		mScaleXScroller.run(this);
		mScaleYScroller.run(this);

		boolean moveXRunning = mMoveXScroller.isRunning();
		boolean moveYRunning = mMoveYScroller.isRunning();
		boolean widthRunning = mWidthScroller.isRunning();
		boolean heightRunning = mHeightScroller.isRunning();
		boolean scaleXRunning = mScaleXScroller.isRunning();
		boolean scaleYRunning = mScaleYScroller.isRunning();
		// While any holder is running, invalidate schedules another frame, which calls
		// computeScroll again.
		if (moveXRunning || moveYRunning || widthRunning || heightRunning || scaleXRunning || scaleYRunning) {
			invalidate();
		} else {
			if (mEnableAlpha) {
				// breathing effect: alpha bounces between 100 and 255
				mLightAlpha += mAlphaSpeed;
				// Trace from 255 with step 20: 275 clamps to 255 and the step becomes -20. Alpha
				// then falls 235, 215 and so on to 115; 95 clamps to 100 and the step becomes +20,
				// and it climbs again.
				if (mLightAlpha >= 255) {
					mAlphaSpeed = -mAlphaSpeed;
					mLightAlpha = 255;
				} else if (mLightAlpha < 100) {
					mAlphaSpeed = -mAlphaSpeed;
					mLightAlpha = 100;
				}

				// Paces breathing at one step per 100 ms, since the delayed redraw calls
				// computeScroll again.
				postInvalidateDelayed(100);
			} else {
				mLightAlpha = 255;
			}
		}
	}

	/**
	 * Example: out width 20 widens the drawn rectangle by 10 on each side.
	 */
	public void setViewOut(float offsetX, float offsetY) {
		mOutWidth = offsetX;
		mOutHeight = offsetY;
		// Example: 10 becomes 15 when SelnoliaMoveViewManager.sWidth is 1920. The factor applies to
		// each call's input, so repeated calls do not compound.
		if (SelnoliaMoveViewManager.sWidth == 1920) {
			mOutHeight *= 1.5f;
			mOutWidth *= 1.5f;
		}
	}

	public void setAlphaAnimationEnable(boolean isActiveAlpha) {
		mEnableAlpha = isActiveAlpha;
	}

	public void changeFocusDrawable(Drawable drawable) {
		// A null drawable makes onDraw draw nothing, while computeScroll still keeps stepping.
		mLight = drawable;
	}

	public void setDuration(int duration) {
		this.mDuration = duration;
	}
}
