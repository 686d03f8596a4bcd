/*
 * Lays out adapter items on a grid centred in the padded view and scrolls it horizontally.
 * initSpaceXY picks each cell pitch from the measured item size. getOffsetX and getOffsetY centre
 * the grid, and absLayout places each item around its cell point. Drags and flings move
 * mSelnoliaScroller along X only. D-pad up and down step positions, while left and right call
 * goPreLine and goNextLine.
 */
package com.welritro.android.widget.extendgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.welritro.android.widget.adapter.AdapterItem;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;

/**
 * Horizontal grid on AdapterView with axes swapped: the base class's X fields hold vertical values
 * and its Y fields horizontal ones, so the row setters and layout cross-assign. The desired
 * spacings keep their axes, as the spaceX and spaceY attributes set them.
 */
public class ExtendHorizontalGridView extends AdapterView{

	public ExtendHorizontalGridView(Context context) {
		super(context);
	}

	public ExtendHorizontalGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendHorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The value is a minimum horizontal pitch: initSpaceXY uses it only when the measured item
	 * width is smaller.
	 */
	public void setSpaceX(int spaceX){
		this.mUserDesireSpaceX = spaceX;
	};
	public void setSpaceY(int spaceY){
		this.mUserDesireSpaceY = spaceY;
	};
	/**
	 * setOffsetMove checks against mCardRow, so call setColumns before it.
	 */
	public void setColumns(int columns){
		this.mCardRow = columns;
	};
	public void setRows(int rows){
		this.mCardColumns = rows;
	};
	public void setOffsetMove(int offset){
		// With 7 columns, an offset of 3 passes (6 < 7) and an offset of 4 throws.
		if(offset * 2 >= this.mCardRow){
			throw new RuntimeException("Please make sure the offsetMove less than half of the cardColumns you seted");
		}else{
			mRowOffsetCount = offset;
		}
	};
	
	
	@Override
	protected void initSpaceXY(View view) {
		// The pitch is never below the item size: a 200 px wide item with spaceX 150 gives a 200
		// px pitch, so neighbours cannot overlap.
		mSpaceY = view.getMeasuredWidth() > mUserDesireSpaceX ? view.getMeasuredWidth() : mUserDesireSpaceX;
		mSpaceX = view.getMeasuredHeight() > mUserDesireSpaceY ? view.getMeasuredHeight() : mUserDesireSpaceY;
	}

	@Override
	protected void scrollBallBy(int deltaX,int deltaY) {
		mTouchMode = TOUCH_MODE_SCROLL;
		// The vertical delta is ignored and the X delta is passed negated.
		mSelnoliaScroller.dragBy(-deltaX);
		invalidate();
	}
	
	@Override
	protected void flingBallTo(int velocityX,int velocityY) {
		mTouchMode = TOUCH_MODE_FLING;
		// The fling range runs from one SelnoliaMoveViewManager.sWidth before the first row to one
		// sWidth past the last.
		mSelnoliaScroller.flingTo(-velocityX, -SelnoliaMoveViewManager.sWidth, getTotalRowNumber() * mSpaceY + SelnoliaMoveViewManager.sWidth, 0, 0);
		invalidate();
	}
	
	@Override
	protected int getOffsetX() {
		// With a 200 px pitch, 5 columns and a centre of 640, this gives 640 - 400 = 240, so
		// column 2 sits at 240 + 2*200 = 640.
		return (int) ((-mSpaceY*(mCardRow-1))/2.0f+getLayoutCenterX());
	}
	
	@Override
	protected int getOffsetY() {
		return (int) ((-mSpaceX*(mCardColumns-1))/2.0f+getLayoutCenterY());
	}
	@Override
	protected int getLayoutCenterX() {
		return (getWidth() - getPaddingLeft() - getPaddingRight())/2;
	}
	@Override
	protected int getLayoutCenterY() {
		return (getHeight() - getPaddingTop() - getPaddingBottom())/2;
	}
	
	@Override
	protected void initIdXY(FocusInfo info,int idX, int idY) {
		info.mIdX = idY;
		info.mIdY = idX;
	}

	@Override
	protected void absLayout(FocusInfo info,int left, int top, int offset) {
		
		// Each item is centred on its cell point, and the extra offset shifts it horizontally
		// only.
		info.mLeft = info.mIdX*mSpaceY+left-info.mView.getMeasuredWidth()/2+offset;
		info.mTop = info.mIdY*mSpaceX+top-info.mView.getMeasuredHeight()/2;
		info.mRight = info.mIdX*mSpaceY+left+info.mView.getMeasuredWidth()/2+offset;
		info.mBottom = info.mIdY*mSpaceX+top+info.mView.getMeasuredHeight()/2;
		info.mView.layout(info.mLeft, info.mTop, info.mRight, info.mBottom);
	}
	
	@Override
	protected void prepareFocusPara(AdapterItem adapterItem) {
		float tx = getLeft() + getOffsetX() - adapterItem.getMeasuredWidth()/2 + mForMoveY;
		adapterItem.setXForFocusMove(-tx);
		adapterItem.setYForFocusMove(-mGlobalRect.top-adapterItem.getTop());
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A listener that returns true consumes the key before any sound plays.
		if(mOnAdapterViewKeyListener != null && mOnAdapterViewKeyListener.onKey(this, event.getKeyCode(), event)){
			return true;
		}
		super.playViewSound(event);
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if(goPrePosition(mSwapLineFlag,true)){
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(goNextPosition(mSwapLineFlag,true)){
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Left and right always return true, so the key is consumed even at a line end,
				// where the line listener is notified instead.
				if(!goPreLine(false)){
					if(mOnWidgetLineListener != null){
						mOnWidgetLineListener.onLineBeginning();
					}
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if(!goNextLine(false)){
					if(mOnWidgetLineListener != null){
						mOnWidgetLineListener.onLineEnding();
					}
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
}
