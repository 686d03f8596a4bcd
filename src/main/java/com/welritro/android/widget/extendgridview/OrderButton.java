/*
 * Focusable layout that grows when it gains focus and shrinks back to normal size when it loses
 * focus. Each layout pass works out one scale factor for both axes that makes the longer side 50
 * px larger. A focus change sends two scrollers toward that factor, or back to 1, over 200 ms.
 * computeScroll then copies their current values into scaleX and scaleY on each frame until both
 * stop. Moving the focus frame is handed to the SelnoliaMoveViewManager singleton.
 */
package com.welritro.android.widget.extendgridview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.welritro.android.widget.R;
import com.welritro.android.widget.focusview.SelnoliaFocusLayout;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;
import com.welritro.android.widget.focusview.SelnoliaScroller;

/**
 * 自定义组合控件，加入放大动画
 * 自动完成焦点
 *
 */
@SuppressLint("NewApi")
public class OrderButton extends SelnoliaFocusLayout{

	private SelnoliaScroller mSelnoliaScrollerX;//自动完成焦点缩放
	private SelnoliaScroller mSelnoliaScrollerY;//自动完成焦点缩放
	private SelnoliaScroller mSelnoliaRotateScroller;

	private Interpolator mInterpolator = new Interpolator() {//缩放变化率
		
		@Override
		public float getInterpolation(float input) {
			return input;
		}
	};//缩放变化率
	
	/**
	 * Sine curve scaled so input 1 maps to exactly 1. Because period is just above π/2, the curve
	 * peaks slightly above 1 (about 1.003) near input 0.95, then settles back to 1.
	 */
	private Interpolator mScaleInterpolator = new Interpolator() {
		float period = 1.6534698F;
		float amplitude = 1.0f / (float) Math.sin(period);
		@Override
		public float getInterpolation(float input) {
			return amplitude * (float) Math.sin(period * input);
		}
	};//缩放变化率
	
	private float mScaleX = 1.4f;	//放大倍数
	private float mScaleY = 1.4f;   //放大倍数
	public OrderButton(Context context) {
		super(context);
		init(context, null);
	}

	public OrderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public OrderButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private float mOutWidth = 40;
	private float mOutHeight = 40;
	
	/**
	 * 初始化数据
	 * @param context 上下文
	 * @param attrs 可以获取xml中的属性
	 */
	private void init(Context context, AttributeSet attrs){
		mSelnoliaScrollerX = new SelnoliaScroller(context,1.0f,1000,mInterpolator);
		mSelnoliaScrollerY = new SelnoliaScroller(context,1.0f,1000,mInterpolator);
		if(attrs != null){
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.OrderButton);
			// Both sizes are read as pixel dimensions and fall back to 40 when the attribute is
			// absent. The TypedArray must be recycled after these reads.
			mOutWidth = typedArray.getDimensionPixelSize(R.styleable.OrderButton_outWidth, (int)mOutWidth);
			mOutHeight = typedArray.getDimensionPixelSize(R.styleable.OrderButton_outHeight, (int)mOutHeight);
			typedArray.recycle();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Example: a 200 × 100 view gives 250 / 200 = 1.25 for both axes, so the wider side grows
		// by exactly 50 px and the aspect ratio is kept.
		if(getWidth() > getHeight()){
			mScaleX =  (getWidth() + 50.0f)/getWidth();
			mScaleY = mScaleX;
		}else{
			mScaleY = (getHeight() + 50.0f)/getHeight();
			mScaleX = mScaleY;
		}
	}
	

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if(gainFocus){
			resetScale(1.0f, 1.0f,mScaleInterpolator);
			// resetScale and updateScale are base-class calls. The two scrollers then animate this
			// view's own scale toward the computed factor, and computeScroll applies it.
			updateScale(mScaleX, mScaleY,200);
			mSelnoliaScrollerX.scrollToTargetIndex(mScaleX, 200);
			mSelnoliaScrollerY.scrollToTargetIndex(mScaleY, 200);
			requestLayout();
		}else{
			mSelnoliaScrollerX.scrollToTargetIndex(1, 200);
			mSelnoliaScrollerY.scrollToTargetIndex(1, 200);
			// invalidate triggers a draw, which calls computeScroll and starts the shrink back to
			// scale 1.
			invalidate();
		}
	}
	
	@Override
	public void requestMove() {
		SelnoliaMoveViewManager.getInstance(mContext).setToTarget(this, mFocusTag);
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		boolean scrollingX = mSelnoliaScrollerX.computeOffset();
		boolean scrollingY = mSelnoliaScrollerY.computeOffset();
		// While either scroller is still moving, both current values are applied and another frame
		// is requested. Once both stop, the last applied scale remains.
		if(scrollingX || scrollingY){
			float scaleX = mSelnoliaScrollerX.getCurrentIndex();
			float scaleY = mSelnoliaScrollerY.getCurrentIndex();
			setScaleX(scaleX);
			setScaleY(scaleY);
			invalidate();
		}
	}
}
