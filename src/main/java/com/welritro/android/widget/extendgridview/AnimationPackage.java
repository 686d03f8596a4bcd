/*
 * Animates a two-axis offset with one SelnoliaScroller per axis. The init overloads reset both
 * scrollers to zero and then scroll them toward a target, which is either the difference between
 * two FocusInfo centres or an explicit offset. The initTarget overloads retarget without
 * resetting. A caller runs computerScroll once per frame and reads the value through
 * getPositionX/Y or the identical getAnimationOffsetX/Y. restoreFinalPosition jumps straight to
 * given values.
 */
package com.welritro.android.widget.extendgridview;

import android.content.Context;

import com.welritro.android.widget.focusview.SelnoliaScroller;

/**
 * A AnimationPackage is used to holed 2 SelnoliaScollerX and SelnoliaScollerY.
 *
 */
public class AnimationPackage {
	private SelnoliaScroller mPositionXScroller;
	private SelnoliaScroller mPositionYScroller;
	

	public AnimationPackage(Context context) {
		mPositionXScroller = new SelnoliaScroller(context, 0f, 1f);
		mPositionYScroller = new SelnoliaScroller(context, 0f, 1f);
	}
	
	public void init(AdapterView.FocusInfo originalInfo,AdapterView.FocusInfo desInfo){
		mPositionXScroller.setCurrentIndex(0);
		mPositionYScroller.setCurrentIndex(0);
		
		// Starting from zero means the value runs from 0 to the centre difference; centres at x
		// 100 and 340 give an X offset animating from 0 to 240.
		mPositionXScroller.scrollToTargetIndex(desInfo.mCenterX-originalInfo.mCenterX, 500);
		mPositionYScroller.scrollToTargetIndex(desInfo.mCenterY-originalInfo.mCenterY, 500);
	}
	
	public void init(float x,float y,AdapterView.FocusInfo desInfo){
		mPositionXScroller.setCurrentIndex(0);
		mPositionYScroller.setCurrentIndex(0);
		
		mPositionXScroller.scrollToTargetIndex(desInfo.mCenterX-x, 500);
		mPositionYScroller.scrollToTargetIndex(desInfo.mCenterY-y, 500);
	}
	
	/**
	 * Keeps the scrollers' current values, so a running animation is redirected rather than
	 * restarted.
	 */
	public void initTarget(AdapterView.FocusInfo originalInfo,AdapterView.FocusInfo desInfo){
		mPositionXScroller.scrollToTargetIndex(desInfo.mCenterX-originalInfo.mCenterX, 500);
		mPositionYScroller.scrollToTargetIndex(desInfo.mCenterY-originalInfo.mCenterY, 500);
	}
	
	
	
	/**
	 * Unlike the other overloads, this one targets the destination centre itself rather than a
	 * difference, and passes 200 instead of 500.
	 */
	public void initTarget(float x,float y,AdapterView.FocusInfo desInfo){		
		mPositionXScroller.scrollToTargetIndex(desInfo.mCenterX, 200);
		mPositionYScroller.scrollToTargetIndex(desInfo.mCenterY, 200);
	}
	
	
	public void init(AdapterView.FocusInfo originalInfo, int offsetX, int offsetY){
		mPositionXScroller.setCurrentIndex(0);
		mPositionYScroller.setCurrentIndex(0);
		
		mPositionXScroller.scrollToTargetIndex(offsetX, 500);
		mPositionYScroller.scrollToTargetIndex(offsetY, 500);
		
	}
	
	public float getPositionX(){
		return mPositionXScroller.getCurrentIndex();
	}
	
	public float getPositionY(){
		return mPositionYScroller.getCurrentIndex();
	}
	
	public void addScrollBy(int deltaX,int deltaY){
		mPositionXScroller.dragBy(deltaX);
		mPositionYScroller.dragBy(deltaY);
	}
	
	/**
	 * Both axes are advanced before the results are combined, so one axis finishing early does not
	 * stop the other. The result is true while either axis is still moving.
	 */
	public boolean computerScroll(){
		boolean scrollingX = mPositionXScroller.computeOffset();
		boolean scrollingY = mPositionYScroller.computeOffset();
		return scrollingX|scrollingY;
	}
	
	public float getAnimationOffsetX(){
		return mPositionXScroller.getCurrentIndex();
	}
	
	public float getAnimationOffsetY(){
		return mPositionYScroller.getCurrentIndex();
	}
	
	public void restoreFinalPosition(float finalX,float finalY){
		mPositionXScroller.setCurrentIndex(finalX);
		mPositionYScroller.setCurrentIndex(finalY);
		
	}
}
