/*
 * Vertically scrolling card grid built on AdapterView. The setters store column, row and spacing
 * settings read by the layout overrides below. absLayout places each card at its column and row
 * around the view centre and wraps rows that scroll out onto the other side. It then hands each
 * card's grid coordinates to a VerticalEffect. D-pad keys move focus, and the replace, remove, add
 * and float methods start animated edits of the held card; mState gates them so none starts while
 * OPERATE is set.
 */
package com.welritro.android.widget.extendgridview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.welritro.android.widget.adapter.AdapterItem;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;
import com.welritro.android.widget.slideshow.Effect;
import com.welritro.android.widget.slideshow.VerticalEffect;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ExtendGridView extends AdapterView{
	protected int mIndex = 0;
	protected int mCenterOffset = 0;
	
	private Effect mEffect = new VerticalEffect();
	
	public ExtendGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ExtendGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ExtendGridView(Context context) {
		super(context);
	}
	
	/**
	 * Forwarded to the VerticalEffect that absLayout applies to every card.
	 */
	public void setPageTransformer(ViewPager.PageTransformer pt) {
		mEffect.setPageTransformer(pt);
	}
	
	/**
	 * Only a lower bound: initSpaceXY uses the larger of this value and the measured card width.
	 */
	public void setSpaceX(int spaceX){
	  mUserDesireSpaceX = spaceX;	
	}
	
	public void setSpaceY(int spaceY){
	  mUserDesireSpaceY = spaceY;	
	}
	
	public void setColumns(int columns){
	  mCardColumns = columns;	
	}
	
	public void setRows(int rows){
	  mCardRow = rows;	
	}
	
	public void setOffsetMove(int offset){
	  // offset must be under half the row count; with 5 rows, 2 passes (4 < 5) and 3 throws.
	  if (offset*2 >= mCardRow)throw new RuntimeException("Please make sure the offsetMove less than half of the cardRow you seted");	
	  mRowOffsetCount = offset;
	}
	
	public void setCenterYOffset(int offset){
		mCenterOffset = offset;
	}
	
	@Override
	protected int getLayoutCenterX(){
		return (getWidth()-getPaddingLeft()-getPaddingRight())/2;
	}
	
	@Override
	protected int getOffsetX(){	
		// Centres the column span. With content width 1000, mSpaceX 200 and 4 columns, the result
		// is 500 - 200*3/2 = 200, so the first column centre is at 200 and the last at 800.
		return (int)(getLayoutCenterX()-mSpaceX * (mCardColumns-1)  / 2.0f);
	}
	
	@Override
	protected int getOffsetY(){
		
		return (int)(getLayoutCenterY()-mSpaceY * (mCardRow-1) / 2.0f);
	}
	
	@Override
	protected int getLayoutCenterY(){
		return (getHeight()-getPaddingTop()-getPaddingBottom())/2;
	}

	@Override
	protected void initIdXY(FocusInfo cardInfo,int idX,int idY){ 
		
		cardInfo.mIdX = idX;
		cardInfo.mIdY = idY;
	}

	@Override
	protected void absLayout(FocusInfo info,int left,int top,int offset){
		
		// x and y are the card's centre; offset is added only to y, so it moves every row
		// together.
		float x  = left + mSpaceX * info.mIdX;
		float y = top + mSpaceY * info.mIdY + offset;
	    float coordinateY = (y - getLayoutCenterY()) / mSpaceY;
	    
	    // wrap the row coordinate so rows scrolled out on one side come back on the other
	    int half = mCardRow/2+mHideOutRowCount;
	    // Example: 5 rows and mHideOutRowCount 1 give half 3 and all 7. A coordinate of 9 becomes
	    // 9 % 7 = 2. A coordinate of -5 gives -5 % 7 = -5, still below -4, so it becomes 2. Java's
	    // float % keeps the dividend's sign, hence the second test in each branch.
	    int all = half*2+1;

	    if (coordinateY>half+1){
	      coordinateY = coordinateY%all;
	      if (coordinateY>half+1)coordinateY = coordinateY-all;
	    }else if (coordinateY<-half-1){
	      coordinateY = coordinateY%all;	 
	      if (coordinateY<-half-1)coordinateY=coordinateY+all;
	    }
	    
	    // y is rebuilt from the wrapped row coordinate, so the card is laid out in its wrapped
	    // row.
	    y = coordinateY*mSpaceY + getLayoutCenterY();
	    
	    info.mLeft = (int) (x - info.mView.getMeasuredWidth() / 2);
	    info.mTop = (int) (y - info.mView.getMeasuredHeight() / 2);
	    info.mRight = (int) (info.mView.getMeasuredWidth() / 2 + x);
	    info.mBottom = (int) (info.mView.getMeasuredHeight() / 2 + y);	
					
	    info.mView.layout(info.mLeft, info.mTop, info.mRight, info.mBottom);	
	    
	    // Both coordinates are taken after wrapping, in units of spacing from the centre, so the
	    // effect sees the same row the card was placed in.
	    float coordinateX = (x - getLayoutCenterX()) / mSpaceX;
	    coordinateY = (y - getLayoutCenterY()) / mSpaceY;
	    
	     mEffect.transformPage(coordinateX, coordinateY, info.mView);
	}
	
	@Override
	protected void prepareFocusPara(AdapterItem adapterItem){
		// The vertical value combines the global rect top, the grid's vertical offset, minus half
		// the item height and mForMoveY. Both values are stored negated on the item.
		float moveY = mGlobalRect.top+getOffsetY()-adapterItem.getMeasuredHeight()/2+mForMoveY;
		
		adapterItem.setYForFocusMove(-moveY);
		adapterItem.setXForFocusMove(-adapterItem.getLeft()-mGlobalRect.left);
	}
	
	@Override
	protected void initSpaceXY(View view){
		// On each axis the spacing is at least the measured card size, so neighbouring card
		// centres are never closer than a card's own size.
		mSpaceY = view.getMeasuredHeight()>mUserDesireSpaceY?view.getMeasuredHeight():mUserDesireSpaceY; 
		mSpaceX = view.getMeasuredWidth()>mUserDesireSpaceX?view.getMeasuredWidth():mUserDesireSpaceX;

	}
	
	@Override
	protected void scrollBallBy(int deltaX, int deltaY){
		// Only the vertical delta drives the scroller, with its sign inverted, so dragging scrolls
		// rows only.
		mTouchMode = TOUCH_MODE_SCROLL;
		mSelnoliaScroller.dragBy(-deltaY);
        invalidate();    
	}

	@Override
	protected void flingBallTo(int velocityX, int velocityY) {
		mTouchMode = TOUCH_MODE_FLING;
		int maxY;
		
			// The velocity is negated just like the drag delta in scrollBallBy, so flings and
			// drags move the same way.
			maxY = getTotalRowNumber()*mSpaceY;
		
		// The fling may run past either end by SelnoliaMoveViewManager.sHeight; the far end is the
		// total row count times the row spacing.
		mSelnoliaScroller.flingTo(-velocityY, -SelnoliaMoveViewManager.sHeight, 
			maxY+SelnoliaMoveViewManager.sHeight, 0, 0);
        invalidate();
	}
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // a key listener that consumes the event stops any further handling
        if (mOnAdapterViewKeyListener != null && mOnAdapterViewKeyListener.onKey(this, event.getKeyCode(),event)){
            return true;
        }else {
            boolean handled = false;
            
            // Runs for every event the key listener did not consume, key-down and key-up alike.
            super.playViewSound(event);
            
            if (event.getAction()==KeyEvent.ACTION_DOWN){
                switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP: 
                	// The event is consumed when the line moves, when no line listener is set, or
                	// when onLineBeginning returns true. With no listener, an Up that goPreLine
                	// cannot perform never reaches super.dispatchKeyEvent.
                	if (goPreLine(false) || mOnWidgetLineListener==null || mOnWidgetLineListener.onLineBeginning())handled = true;
                    break;
                    
                case KeyEvent.KEYCODE_DPAD_DOWN:
                	if (goNextLine(false) || mOnWidgetLineListener==null || mOnWidgetLineListener.onLineEnding())handled = true;
                    break;
                    
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left and Right pass mSwapLineFlag, and the event goes on to super only when
                    // the move fails.
                    if (goPrePosition(mSwapLineFlag, true))handled = true;
                    break;
                    
                case KeyEvent.KEYCODE_DPAD_RIGHT:                	
                	 if (goNextPosition(mSwapLineFlag, true))handled = true;
                    break;
                    
                default:
                    break;
                }
                
            }
           
             if (!handled){
               handled = super.dispatchKeyEvent(event);
             }
           
            return handled;
        }
    }
    
    /**
     * Swaps the held card with index mHoldCardIndex-1. Both FocusInfos animate toward each other's
     * positions while the adapter data is swapped at once. The neighbour is found by index alone,
     * without a column check. mState stays OPERATE and mFinishOperateIndex records the held card's
     * new index. With no neighbour the state returns to NORMAL, and a call made while OPERATE is
     * set does nothing.
     */
    public void replaceLeftWithAnimation(){
    	if (mState!=OPERATE){
    	  mState = OPERATE;
    	  if (mAnimationFocusInfos==null)mAnimationFocusInfos = new ArrayList<FocusInfo>();
    	  mAnimationFocusInfos.clear();
    	  
    	  int focusIndex = mHoldCardIndex;
    	  final int leftChildIndex = mHoldCardIndex-1;
    	  
    	  if (((leftChildIndex)>=0)){
    	    FocusInfo focusInfo = mFocusFindHashMap.get(focusIndex);
    	    FocusInfo leftInfo = mFocusFindHashMap.get(leftChildIndex);
    	
    	    focusInfo.initAnimationByTarget(leftInfo);
    	    leftInfo.initAnimationByTarget(focusInfo);

    	    mAnimationFocusInfos.add(leftInfo);
    	    mAnimationFocusInfos.add(focusInfo);
    	    mAdapter.onReplaceDataIndex(focusIndex,leftChildIndex);
    	    mFinishOperateIndex = leftChildIndex;
    	  }else {
    		mState = NORMAL;
    	  }
    	  invalidate();
    	}
    }
    
    /**
     * Same as the left swap, using index mHoldCardIndex+1, which must not exceed getCount()-1.
     */
    public void replaceRightWithAnimation(){ 
    	if (mState!=OPERATE){
      	  mState = OPERATE;
      	  if (mAnimationFocusInfos==null)mAnimationFocusInfos = new ArrayList<FocusInfo>();
      	  mAnimationFocusInfos.clear();
      	  
      	  int focusIndex = mHoldCardIndex;
      	  final int rightChildIndex = mHoldCardIndex+1;
      	  
      	  if (((rightChildIndex)<=mAdapter.getCount()-1)){
      	    FocusInfo focusInfo = mFocusFindHashMap.get(focusIndex);
      	    FocusInfo rightInfo = mFocusFindHashMap.get(rightChildIndex);
      	
      	    focusInfo.initAnimationByTarget(rightInfo);
      	    rightInfo.initAnimationByTarget(focusInfo);

      	    mAnimationFocusInfos.add(rightInfo);
      	    mAnimationFocusInfos.add(focusInfo);
      	    mAdapter.onReplaceDataIndex(focusIndex,rightChildIndex);
      	    mFinishOperateIndex = rightChildIndex;
      	  }else {
      		mState = NORMAL;
      	  }
      	  invalidate();
      	}
      }
    
    /**
     * Swaps with the card one row up, at mHoldCardIndex-mCardColumns; with 4 columns, card 6 swaps
     * with card 2.
     */
    public void replaceUpWithAnimation(){ 
      	if (mState!=OPERATE){
        	  mState = OPERATE;
        	  if (mAnimationFocusInfos==null)mAnimationFocusInfos = new ArrayList<FocusInfo>();
        	  mAnimationFocusInfos.clear();
        	  
        	  int focusIndex = mHoldCardIndex;
        	  final int upChildIndex = mHoldCardIndex-mCardColumns;
        	  
        	  if (((upChildIndex)>=0)){
        	    FocusInfo focusInfo = mFocusFindHashMap.get(focusIndex);
        	    FocusInfo upInfo = mFocusFindHashMap.get(upChildIndex);
        	
        	    focusInfo.initAnimationByTarget(upInfo);
        	    upInfo.initAnimationByTarget(focusInfo);

        	    mAnimationFocusInfos.add(upInfo);
        	    mAnimationFocusInfos.add(focusInfo);
        	    mAdapter.onReplaceDataIndex(focusIndex,upChildIndex);
        	    mFinishOperateIndex = upChildIndex;
        	  }else {
        		 mState = NORMAL;
        	  }
        	  invalidate();
        	}
        }
    
      /**
       * Swaps with the card one row down; with 4 columns, card 6 swaps with card 10 only if the
       * adapter holds at least 11 items.
       */
      public void replaceDownWithAnimation(){ 
    	if (mState!=OPERATE){
      	  mState = OPERATE;
      	  if (mAnimationFocusInfos==null)mAnimationFocusInfos = new ArrayList<FocusInfo>();
      	  mAnimationFocusInfos.clear();
      	  
      	  int focusIndex = mHoldCardIndex;
      	  final int downChildIndex = mHoldCardIndex+mCardColumns;
      	  
      	  if (((downChildIndex)<=mAdapter.getCount()-1)){
      	    FocusInfo focusInfo = mFocusFindHashMap.get(focusIndex);
      	    FocusInfo downInfo = mFocusFindHashMap.get(downChildIndex);
      	
      	    focusInfo.initAnimationByTarget(downInfo);
      	    downInfo.initAnimationByTarget(focusInfo);

      	    mAnimationFocusInfos.add(downInfo);
      	    mAnimationFocusInfos.add(focusInfo);
      	    mAdapter.onReplaceDataIndex(focusIndex,downChildIndex);
      	    mFinishOperateIndex = downChildIndex;
      	  }else {
      		 mState = NORMAL;
      	  }
      	  invalidate();
      	}
      }
      
      /**
       * Indices outside 0..mCount-1 return the state to NORMAL. Otherwise the grid goes to the
       * position, and the animation is then built relative to mHoldCardIndex.
       */
      public void removeIndexWithAnimation(int removeIndex){
    	if (mState!=OPERATE){
    		mState = OPERATE;
    		if ((removeIndex < 0)||(removeIndex>mCount-1)){
    		  mState = NORMAL;	
    		}else {
    	      goToPosition(removeIndex);
    	      if (mAnimationFocusInfos==null)mAnimationFocusInfos = new ArrayList<FocusInfo>();
    	      mAnimationFocusInfos.clear();
    	      // Only attached child views are animated; each is mapped through mViewList to its
    	      // card index and then to its FocusInfo.
    	      for(int i=0;i<getChildCount();i++){
    	      	View view = getChildAt(i);
    	      	int cardIndex = mViewList.get(view);
    	      	FocusInfo focusInfo = mFocusFindHashMap.get(cardIndex);	
    	      	if (focusInfo!=null){
    	            if ((focusInfo.mCardIndex>mHoldCardIndex)&&(focusInfo.mCardIndex<=mCount-1)){
    	            	// Cards after the held one shift back one slot to close the gap.
    	            	focusInfo.tryInitAnimationByCompute(-1);
    	            	mAnimationFocusInfos.add(focusInfo);
    	          
    	            }else if (focusInfo.mCardIndex==mHoldCardIndex){
    	            	// The removed card animates toward minus the move manager's width and
    	            	// height.
    	            	focusInfo.init(-SelnoliaMoveViewManager.sWidth, -SelnoliaMoveViewManager.sHeight);
    	            	mAnimationFocusInfos.add(focusInfo);
    	        
    	            }
    	          }
    	       }
    	        mFinishOperateIndex = mHoldCardIndex;
    		}
    	    invalidate();
    	  }
         }
      
      public void addIndexWithAnimation(int addIndex){
      	if (mState!=OPERATE){
      	  mState = OPERATE;
		  Log.d("debug","mCount = "+mCount+",,addIndex = "+addIndex);
      	  // An addIndex at or above mCount takes this branch. Nothing animates, the adapter
      	  // refresh is posted, and mFinishOperateIndex becomes mCount while the state stays
      	  // OPERATE. A negative index returns the state to NORMAL.
      	  if ((addIndex < 0)||(addIndex>mCount-1)){	        
        	  if (addIndex >=mCount){
        		  // The no-argument Handler is bound to the calling thread's Looper. The
        		  // zero-delay message makes notifyDataSetChanged run after this call returns
        		  // rather than inside it.
        		  new Handler(){
        			  @Override
        			  public void handleMessage(Message msg) {
        				  mAdapter.notifyDataSetChanged();
        			  }
        		  }.sendEmptyMessageDelayed(0, 0);
        		  
        		  mFinishOperateIndex = mCount;
        	  }else {
        	      mState = NORMAL;
        	  }
      	  }else {
      		  goToPosition(addIndex);
      		  if (mAnimationFocusInfos==null)mAnimationFocusInfos = new ArrayList<FocusInfo>();
      		  mAnimationFocusInfos.clear();
      		  for(int i=0;i<getChildCount();i++){	  
      			  View view = getChildAt(i);	
      			  int cardIndex = mViewList.get(view);
      			  FocusInfo focusInfo = mFocusFindHashMap.get(cardIndex);	
      			  if (focusInfo!=null){
      				  // Unlike removal, the held card is included (>=), and every card from it
      				  // onward shifts forward one slot to open a gap.
      				  if ((focusInfo.mCardIndex>=mHoldCardIndex)&&(focusInfo.mCardIndex<=mCount-1)){
      					  focusInfo.tryInitAnimationByCompute(1);
      					  mAnimationFocusInfos.add(focusInfo);
      				  }
      			   }
      			}
      		   mFinishOperateIndex = mHoldCardIndex;
      	   }
               invalidate();
      	  }
      } 
      
      /**
       * Marks the held card's FocusInfo as the one to float and clears any previous float target;
       * without a FocusInfo for the held card, the state goes straight back to NORMAL.
       */
      public void floatCurrentView(){
    	if (mState!=OPERATE){
    	  mState = OPERATE;
    	  mFloatAnimationInfo = null;
    	  mFloatAnimationTargetInfo = null;    	 
    	  FocusInfo focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
    	  if (focusInfo!=null){
    		 mFloatAnimationInfo = focusInfo;
    	  }else {
    		 mState = NORMAL;
    	  }
    	  invalidate();
    	}
      }
      
      public boolean isNormalState(){
    	return mState==NORMAL;  
      }
}
