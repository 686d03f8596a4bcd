/*
 * Draws a focus highlight drawable whose rectangle and opacity are driven by one scroller per
 * quantity: center X/Y, width, height, scale X/Y, extra outer width/height, offset X/Y and alpha.
 * The go* methods start timed animations toward new values, while the set* methods move scrollers
 * at once. On each frame computeScroll advances every scroller and keeps invalidating while any is
 * moving, and onDraw combines their current values into the drawable's bounds and alpha. Once
 * every scroller is idle, a Handler runs a breathing cycle that bounces an alpha value between 100
 * and 255.
 */
package com.welritro.android.widget.focusview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 *  @description：focus移动位置View
 */
class SelnoliaMoveView extends View {
	
	public static final int REFRESH = 0;

	public static final int BREATH = 1;

	private SelnoliaScroller mMoveXScroller;
	private SelnoliaScroller mMoveYScroller;
	private SelnoliaScroller mWidthScroller;
	private SelnoliaScroller mHeightScroller;
	private SelnoliaScroller mOffsetXScroller;
	private SelnoliaScroller mOffsetYScroller;
	private SelnoliaScroller mOutWidthScroller;
	private SelnoliaScroller mOutHeightScroller;
	private SelnoliaScroller mScaleXScroller;
	private SelnoliaScroller mScaleYScroller;
	private SelnoliaScroller mAlphaScroller;
	
	/**
	 * Last target's center and size, as computed by goTO, setTO or setTOByUser.
	 */
	private int mCenterX;
	private int mCenterY;
	private int mWidth;
	private int mHeight;
	
	/**
	 * Outer size after the 1.5 factor for a 1920 width; setTO and setTOByUser reapply it.
	 */
	private float mOutWidth = 0;
	private float mOutHeight = 0;

	private float mOffsetX = 0;
	private float mOffsetY = 0;
	
	private boolean mFirstMove = true;
	/**
	 * Reused on every draw as the drawable's bounds.
	 */
	private Rect mRect = new Rect(0, 0, 1, 1);

	private int mLightAlpha = 255;
	private int mTargetAlpha = 255;
	private boolean mEnableAlpha = true;
	/**
	 * Step added to mLightAlpha per breathing tick; its sign flips at each bound.
	 */
	private int mAlphaSpeed = 20;
	
	private int mDuration = 150;
	private SelnoliaFocusAnimationAssist.TargetPackage mTargetPackage;

	public SelnoliaMoveView(Context context) {
		super(context);
		initView(context);
	}

	public SelnoliaMoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SelnoliaMoveView(Context context, AttributeSet attrs,
                         int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}


	/**
	 * Maps input 0 to 0 and input 1 to 1 because amplitude is 1/sin(frequency). Since frequency
	 * exceeds pi/2, the sine peaks inside the range, near input 0.675 at about 1.37, so the curve
	 * overshoots before settling at 1.
	 */
	private Interpolator mScaleInterpolator = new Interpolator(){
		float frequency          = 2.3271055f;
		float amplitude          =  (float)(1.0/Math.sin(frequency));

		@Override
		public float getInterpolation(float input) {
			return amplitude * (float)Math.sin(frequency * input);
		}
	};
	
	private void initView(Context context) {
		mContext = context;
		
		// The same 1.5 factor for a 1920 screen width is applied in setViewOut, goViewOut,
		// setViewOffset and goViewOffset.
		if(SelnoliaMoveViewManager.sWidth == 1920){
			mOutWidth   = mOutWidth * 1.5f;
			mOutHeight  = mOutHeight * 1.5f;
		}

		mWidthScroller   = new SelnoliaScroller(context, 1.0f, 1.0f);
		mHeightScroller  = new SelnoliaScroller(context, 1.0f, 1.0f);
		
		mMoveXScroller   = new SelnoliaScroller(context, 1.0f, 1.0f);
		mMoveYScroller   = new SelnoliaScroller(context, 1.0f, 1.0f);

		mScaleXScroller  = new SelnoliaScroller(context, 1.0F, 100.0f);
		mScaleYScroller  = new SelnoliaScroller(context, 1.0F, 100.0f);
		
		mOffsetXScroller = new SelnoliaScroller(context, 1.0F, 100.0f);
		mOffsetYScroller = new SelnoliaScroller(context, 1.0F, 100.0f);
		
		mOutWidthScroller   = new SelnoliaScroller(context, 1.0F, 100.0f);
		mOutHeightScroller  = new SelnoliaScroller(context, 1.0F, 100.0f);
		
		mAlphaScroller      = new SelnoliaScroller(context, 255.0f, 10.0f);
	}

	/**
	 * 背景图片
	 */
	private Drawable mLight;
	
	/**边框范围*/
	private Rect  mBounds = new Rect(0, 0, 1, 1);
	
	private Context mContext;
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLight != null) {
			
			// Example: move X 100 plus offset X 10 gives centerX 110; width 200 times scale 1.1 is
			// 220, plus outer width 20 is 240; left = 110 - 120 = -10 and right = 230.
			float centerX  = mMoveXScroller.getCurrentIndex() + mOffsetXScroller.getCurrentIndex();
			float centerY  = mMoveYScroller.getCurrentIndex() + mOffsetYScroller.getCurrentIndex();
			float w        = mWidthScroller.getCurrentIndex();
			float h        = mHeightScroller.getCurrentIndex();
			float scaleX   = mScaleXScroller.getCurrentIndex();
			float scaleY   = mScaleYScroller.getCurrentIndex();
			w              = w * scaleX;
			w              += mOutWidthScroller.getCurrentIndex();
			
			h              = h * scaleY;
			h              += mOutHeightScroller.getCurrentIndex();
			// Opacity is taken from the alpha scroller on every draw, truncated to int.
			mLightAlpha    = (int)mAlphaScroller.getCurrentIndex();
			// Edges are truncated to int, so odd sizes can lose a pixel on each side.
			int left       = (int) (centerX - w / 2);
			int top        = (int) (centerY - h / 2);
			int right      = (int) (w / 2 + centerX) ;
			int bottom     = (int) (h / 2 + centerY) ;
			mRect.set(left, top, right, bottom);
			
			mLight.setBounds(mRect);
			mLight.setAlpha(mLightAlpha);
			mLight.draw(canvas);
		}
	}
	
	public void goTO(SelnoliaFocusAnimationAssist.TargetPackage targetPackage) {
		mTargetPackage = targetPackage;
		// Integer division: left 50 and width 101 give center 100. Only size and center animate;
		// the scale, outer and offset scrollers keep their current state.
		mCenterX       = mTargetPackage.mLeft + mTargetPackage.mWidth / 2;
		mCenterY       = mTargetPackage.mTop + mTargetPackage.mHeight / 2;
		mWidth         = mTargetPackage.mWidth;
		mHeight        = mTargetPackage.mHeight;
		
		mWidthScroller.scrollToTargetIndex(mWidth, mDuration);
		mHeightScroller.scrollToTargetIndex(mHeight, mDuration);
		mMoveXScroller.scrollToTargetIndex(mCenterX, mDuration);
		mMoveYScroller.scrollToTargetIndex(mCenterY, mDuration);

		invalidate();
	}
	
	/**
	 * Same effect as setTO: jumps size and center to the target without animation. It also resets
	 * the outer and offset scrollers to the stored mOutWidth, mOutHeight, mOffsetX and mOffsetY.
	 */
	public void setTOByUser(SelnoliaFocusAnimationAssist.TargetPackage targetPackage) {
		mTargetPackage = targetPackage;
		mCenterX       = mTargetPackage.mLeft + mTargetPackage.mWidth / 2;
		mCenterY       = mTargetPackage.mTop + mTargetPackage.mHeight / 2;
		mWidth         = mTargetPackage.mWidth;
		mHeight        = mTargetPackage.mHeight;
		
		mWidthScroller.setCurrentIndex(mWidth);
		mHeightScroller.setCurrentIndex(mHeight);
		mMoveXScroller.setCurrentIndex(mCenterX);
		mMoveYScroller.setCurrentIndex(mCenterY);
		
		mOutWidthScroller.setCurrentIndex(mOutWidth);
		mOutHeightScroller.setCurrentIndex(mOutHeight);
		
		mOffsetXScroller.setCurrentIndex(mOffsetX);
		mOffsetYScroller.setCurrentIndex(mOffsetY);
		invalidate();
	}
	
	
	
	public void setTO(SelnoliaFocusAnimationAssist.TargetPackage targetPackage) {
		mTargetPackage = targetPackage;
		mCenterX = mTargetPackage.mLeft + mTargetPackage.mWidth / 2;
		mCenterY = mTargetPackage.mTop + mTargetPackage.mHeight / 2;
		mWidth = mTargetPackage.mWidth;
		mHeight = mTargetPackage.mHeight;
		
		mWidthScroller.setCurrentIndex(mWidth);
		mHeightScroller.setCurrentIndex(mHeight);
		mMoveXScroller.setCurrentIndex(mCenterX);
		mMoveYScroller.setCurrentIndex(mCenterY);

		mOutWidthScroller.setCurrentIndex(mOutWidth);
		mOutHeightScroller.setCurrentIndex(mOutHeight);
		
		mOffsetXScroller.setCurrentIndex(mOffsetX);
		mOffsetYScroller.setCurrentIndex(mOffsetY);
		invalidate();
	}
	
	/**
	 * Animates over the given duration rather than mDuration.
	 */
	public void updateScale(float sx, float sy, int duration) {
		mScaleX = sx;
		mScaleY = sy;
		
		mScaleXScroller.scrollToTargetIndex(mScaleX, duration);
		mScaleYScroller.scrollToTargetIndex(mScaleY, duration);
		
		invalidate();
	}
	
	public void resetScale(float sx, float sy, Interpolator interpolator) {
		// Does nothing until a target has been set. It replaces both scale scrollers with new ones
		// built from sx, sy and the given interpolator, dropping any scale animation in progress.
		if (mTargetPackage != null) {
			mScaleX = sx;
			mScaleY = sy;
			mScaleXScroller = new SelnoliaScroller(mContext, mScaleX, 100.f, interpolator);
			mScaleYScroller = new SelnoliaScroller(mContext, mScaleY, 100.f, interpolator);
			invalidate();
		}
	}

	private float mScaleX     = 1.0f;
	private float mScaleY     = 1.0f;
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		
		boolean isMovingX  = mMoveXScroller.computeOffset();
		boolean isMovingY  = mMoveYScroller.computeOffset();
		boolean isMovingW  = mWidthScroller.computeOffset();
		boolean isMovingH  = mHeightScroller.computeOffset();
		boolean isMovingSX = mScaleXScroller.computeOffset();
		boolean isMovingSY = mScaleYScroller.computeOffset();	
		boolean isMovingOutW    = mOutWidthScroller.computeOffset();	
		boolean isMovingOutH    = mOutHeightScroller.computeOffset();	
		boolean isMovingOffsetX    = mOffsetXScroller.computeOffset();	
		boolean isMovingOffsetY    = mOffsetYScroller.computeOffset();	
		boolean isMovingAlpha = mAlphaScroller.computeOffset();	
		
		// computeOffset() returns true while a scroller is still animating
		if( isMovingX || isMovingY || isMovingW || isMovingH 
				|| isMovingSX || isMovingSY
				|| isMovingOutW || isMovingOutH
				|| isMovingOffsetX || isMovingOffsetY || isMovingAlpha) {
			invalidate();
		}  else {
			// Removing the pending message first means repeated idle frames restart a single
			// one-second countdown instead of queuing several breathing starts.
			if (mEnableAlpha) {
				mAlphaHandler.removeMessages(AlphaHandler.START_ALPHA);
				mAlphaHandler.sendEmptyMessageDelayed(AlphaHandler.START_ALPHA, 1000);
			}
		}
	}
	
	public void setViewOut(float outWidth, float outHeight) {
		// Example: at width 1920, outWidth 10 is stored as 15 and applied at once.
		mOutWidth = outWidth;
		mOutHeight = outHeight;
		
		if(SelnoliaMoveViewManager.sWidth == 1920){
			mOutHeight   = mOutHeight * 1.5f;
			mOutWidth  = mOutWidth * 1.5f;
		}

		mOutWidthScroller.setCurrentIndex(mOutWidth);
		mOutHeightScroller.setCurrentIndex(mOutHeight);
		invalidate();
	}
	
	/**
	 * 动画扩张
	 * @param outWidth
	 * @param outHeight
	 */
	public void goViewOut(float outWidth, float outHeight) {
		// Unlike setViewOut, it does not invalidate, so the animation advances only once a later
		// draw runs computeScroll.
		mOutWidth = outWidth;
		mOutHeight = outHeight;
		
		if(SelnoliaMoveViewManager.sWidth == 1920){
			mOutHeight   = mOutHeight * 1.5f;
			mOutWidth  = mOutWidth * 1.5f;
		}

		mOutWidthScroller.scrollToTargetIndex(mOutWidth, mDuration);
		mOutHeightScroller.scrollToTargetIndex(mOutHeight, mDuration);
	}
	
	/**
	 * 瞬间变化
	 * @param offsetX
	 * @param offsetY
	 */
	public void setViewOffset(float offsetX, float offsetY) {
		// Same 1.5 scaling as the outer size. The values are stored for setTO and setTOByUser, and
		// no redraw is requested here.
		mOffsetX = offsetX;
		mOffsetY = offsetY;
		if(SelnoliaMoveViewManager.sWidth == 1920){
			mOffsetX   = mOffsetX * 1.5f;
			mOffsetY  = mOffsetY * 1.5f;
		}
		mOffsetXScroller.setCurrentIndex(mOffsetX);
		mOffsetYScroller.setCurrentIndex(mOffsetY);
	}
	
	/**
	 * 动画偏移
	 * @param offsetX
	 * @param offsetY
	 */
	public void goViewOffset(float offsetX, float offsetY) {
		// Animates over mDuration without invalidating; it starts moving on the next
		// computeScroll.
		mOffsetX = offsetX;
		mOffsetY = offsetY;
		if(SelnoliaMoveViewManager.sWidth == 1920){
			mOffsetX   = mOffsetX * 1.5f;
			mOffsetY  = mOffsetY * 1.5f;
		}
		mOffsetXScroller.scrollToTargetIndex(mOffsetX, mDuration);
		mOffsetYScroller.scrollToTargetIndex(mOffsetY, mDuration);
		
	}
	
	/**呼吸效果*/
	class AlphaHandler extends Handler{
		public static final int START_ALPHA = 0;

		public static final int REFRESH_ALPHA = 1;


		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what ==  REFRESH_ALPHA) {
				// Clearing queued refreshes keeps a single tick chain running even if START_ALPHA
				// arrives again.
				mAlphaHandler.removeMessages(REFRESH_ALPHA);
				mLightAlpha += mAlphaSpeed;
				// Example with speed 20: 240 becomes 260, is clamped to 255 and the speed turns to
				// -20. Going down, 115 becomes 95, is clamped to 100 and the speed turns back to
				// +20.
				if (mLightAlpha >= 255) {
					mAlphaSpeed = -mAlphaSpeed;
					mLightAlpha = 255;
				} else if (mLightAlpha < 100) {
					mAlphaSpeed = -mAlphaSpeed;
					mLightAlpha = 100;
				}
				postInvalidate();
				// Only while shown and enabled; the next idle draw (computeScroll) starts it again.
				if (mEnableAlpha && isAttachedToWindow()) {
					sendEmptyMessageDelayed(REFRESH_ALPHA, 100);
				}
			} else if (msg.what == START_ALPHA) {
				// START_ALPHA only begins the tick chain at once; the delay comes from
				// computeScroll.
				sendEmptyMessage(REFRESH_ALPHA);
			}
		}
	}
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the view.
	 */
	private AlphaHandler mAlphaHandler = new AlphaHandler();
	
	public void setAlphaAnimationEnable(boolean isActiveAlpha){
		// Turning it off stops rescheduling at the next tick and keeps computeScroll from starting
		// the cycle; a message already queued still runs once.
		mEnableAlpha =  isActiveAlpha;
	}
	
	/**
	 * 立即变化
	 * @param alpha
	 */
	public void setAlphaTarget(int alpha){
		// Jumps the alpha scroller to the exact 0-255 value and redraws.
		mTargetAlpha = alpha;
		mLightAlpha = alpha;
		mAlphaScroller.setCurrentIndex(mLightAlpha);
		invalidate();
	}

	/**
	 * 动画变化
	 * @param alpha
	 */
	public void goAlphaTarget(float alpha){
		// Takes a fraction: 0.5 becomes 127 (127.5 truncated), and anything above 1 becomes 255.
		mTargetAlpha  = (int)(alpha > 1.0f ? 255.0f : 255.0f*alpha);
		mAlphaScroller.scrollToTargetIndex(mTargetAlpha, mDuration);
		
		invalidate();
	}
	
	//改变焦点图片
	public void changeFocusDrawable(Drawable drawable) {
		// No redraw is requested; with null, onDraw draws nothing.
		this.mLight = drawable;
	}
	
	public void setDuration(int duration) {
		// Used by goTO, goViewOut, goViewOffset and goAlphaTarget, but not by updateScale, which
		// takes its own duration.
		mDuration = duration;
	}
}
