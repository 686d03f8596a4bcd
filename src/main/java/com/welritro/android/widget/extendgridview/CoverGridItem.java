/*
 * Grid item that scales itself up when it gains focus and back to normal size when it loses it. It
 * also owns a pair of SelnoliaScrollers. While either scroller is running, computeScroll writes
 * their current values straight into the view's X and Y scale. requestMove hands this view and its
 * focus tag to the shared SelnoliaMoveViewManager.
 */
package com.welritro.android.widget.extendgridview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;
import com.welritro.android.widget.focusview.SelnoliaScroller;

@SuppressLint("NewApi")
public class CoverGridItem extends GridItem {
	private final float SCALE = 1.2f;
	private float mScaleX = 1.4f;
	private float mScaleY = 1.4f;
	private Interpolator mInterpolator;
	private Interpolator mScaleInterpolator;
	private SelnoliaScroller mSelnoliaScrollerX;
    private SelnoliaScroller mSelnoliaScrollerY;
	
	public CoverGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInterpolator();
		mSelnoliaScrollerX = new SelnoliaScroller(context,1, 1000, mInterpolator);
		mSelnoliaScrollerY = new SelnoliaScroller(context,1, 1000, mInterpolator);
	}
	
	/**
	 * Derives a uniform scale that makes the larger side 50 px longer; a 250x150 item gives
	 * 300/250 = 1.2 on both axes.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (getWidth() > getHeight()){
		  mScaleX = (getWidth()+50f)/getWidth();
		  mScaleY = mScaleX;
		}else {
		  mScaleY = (getHeight()+50f)/getHeight();
		  mScaleX = mScaleY;
		}
		
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		
		
		// Scale is set before the superclass handles the focus change, so the item is already at
		// 1.2, or back at 1, when SelnoliaFocusLayout reacts.
		if (gainFocus){
		  setScaleX(SCALE);
		  setScaleY(SCALE);
		  invalidate();
		}else {
	      setScaleX(1);
		  setScaleY(1);
		  invalidate();  
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect); 
	}
	
	/***********ANIMATION******************/
	private void initInterpolator(){
		// Identity curve, so the scrollers built in the constructor advance linearly.
		mInterpolator = new Interpolator(){
			@Override
			public float getInterpolation(float input) {
				return input;
			}
		};

		mScaleInterpolator = new Interpolator() {
			// amplitude normalises the curve so input 1 gives exactly 1; period is just past pi/2,
			// so the curve peaks slightly above 1 (about 1.003) near input 0.95 before settling.
			float period = (float) (4*Math.PI/7.6);
            float amplitude = 1f/(float) Math.sin(period);
			@Override
			public float getInterpolation(float input) {
				return amplitude*(float)Math.sin((period*input));
			}
		};
	}

    @Override
    public void computeScroll() {    	
        super.computeScroll();
        // Both offsets are computed before the test, so each scroller advances on every frame.
        // Scale is only overwritten while one is still running, which leaves the focus scale alone
        // otherwise.
        boolean scrollingX = mSelnoliaScrollerX.computeOffset();
        boolean scrollingY = mSelnoliaScrollerY.computeOffset();		
		if (scrollingX||scrollingY){
			float scaleX = mSelnoliaScrollerX.getCurrentIndex();
			float scaleY = mSelnoliaScrollerY.getCurrentIndex();
		
			this.setScaleX(scaleX);
			this.setScaleY(scaleY);
			invalidate();
		}	
        
    }
    
    
    /***********ANIMATION END**************/
    
	@Override
	public void requestMove() {
		SelnoliaMoveViewManager.getInstance(mContext).setToTarget(this, mFocusTag);
	}
}
