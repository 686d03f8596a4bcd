/*
 * Lays out adapter cards as a horizontally looping strip of screen columns, each holding
 * mCardColumns cards, with card index = column × mCardColumns + position, so indexes can go
 * negative or past the adapter count and the adapter has to map them. Only a window of columns
 * exists as child views: the visible mCardRow columns plus mHideOutRowCount hidden columns on each
 * side. D-pad left and right move focus a whole column, and up and down move it within one. When
 * focus comes within mRowOffsetCount columns of a window edge, the window shifts one column,
 * recycling the far column and building the new one. On each layout the scroller position moves
 * every card, cards past either end wrap to the other side, and mEffect transforms each card by
 * its distance from the centre.
 */
package com.welritro.android.widget.extendgridview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.welritro.android.widget.adapter.AdapterItem;
import com.welritro.android.widget.slideshow.Effect;
import com.welritro.android.widget.slideshow.HorizontalEffect;

/**
 * Horizontal looping strip built on AdapterView with the axes swapped. What the base calls a row
 * is a screen column here, laid out left to right at pitch mSpaceY. A base column is a position
 * within that screen column, stacked at pitch mSpaceX. The row and column setters therefore
 * write the field of the other axis; the desired spacings keep theirs, as initSpaceXY reads them.
 */
@SuppressLint("NewApi")
public class LoopExtendHorizontalGridView extends AdapterView {
    /**
     * Receives each laid-out card with its distance from the centre, in column and position
     * pitches; setPageTransformer hands it the ViewPager transformer.
     */
    private Effect mEffect = new HorizontalEffect();
    
    public LoopExtendHorizontalGridView(Context context) {
        super(context);
    }
    
    public LoopExtendHorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public LoopExtendHorizontalGridView(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setPageTransformer(ViewPager.PageTransformer pt) {
        mEffect.setPageTransformer(pt);
    }
    
    public void setSpaceX(int spaceX) {
        // Minimum horizontal spacing; initSpaceXY uses it only when it exceeds the card's measured
        // width.
        mUserDesireSpaceX = spaceX;
    }
    
    public void setSpaceY(int spaceY) {
        mUserDesireSpaceY = spaceY;
    }
    
    public void setColumns(int columns) {
        mCardRow = columns;
    }
    
    public void setRows(int rows) {
        mCardColumns = rows;
    }
    
    public void setOffsetMove(int offset) {
        // The offset is how many columns focus keeps from a window edge before the window shifts,
        // so it must stay below half the visible columns: with 5 columns, 0 to 2 pass and 3
        // throws.
        if (offset * 2 >= mCardRow) {
            throw new RuntimeException(
                "Please make sure the offsetMove less than half of the cardColumns you seted");
        }
        mRowOffsetCount = offset;
    }
    
    @Override
    protected void initGetView() {
        // Builds every column of the window, hidden margins included, passing no convert view.
        // Each card is registered view-to-index in mViewList and index-to-FocusInfo in
        // mFocusFindHashMap, and dispatchLayout and the shift methods need both maps. Example:
        // with 3 cards per column, column 2, position 1 is card 7.
        for (int idY = mCardRowStartIndex - mHideOutRowCount; idY <= mCardRowEndIndex
            + mHideOutRowCount; idY++) {
            for (int idX = 0; idX < mCardColumns; idX++) {
                int cardIndex = mCardColumns * idY + idX;
                View view = mAdapter.getView(cardIndex, null, null);
                initListener(view);
                FocusInfo focusInfo = new FocusInfo(view, idX, idY, cardIndex);
                mViewList.put(view, cardIndex);
                mFocusFindHashMap.put(cardIndex, focusInfo);
                addView(view);
            }
        }
    }
    
    // space is based on the Card's size
    @Override
    protected void initSpaceXY(View view) {
        // Each pitch is the larger of the card size and the desired spacing, crossed over: width
        // and desired X give the column pitch mSpaceY, and height and desired Y give mSpaceX. A
        // 200-pixel-wide card with a desired X of 240 puts columns 240 apart.
        mSpaceY = view.getMeasuredWidth()>mUserDesireSpaceX?
            view.getMeasuredWidth():mUserDesireSpaceX;
        mSpaceX = view.getMeasuredHeight()>mUserDesireSpaceY?
            view.getMeasuredHeight():mUserDesireSpaceY;
    }
    
    @Override
    protected void scrollBallBy(int deltaX, int deltaY) {
        // Only the horizontal drag is applied. deltaY is ignored, and the sign is flipped for the
        // scroller.
        mTouchMode = TOUCH_MODE_SCROLL;
        mSelnoliaScroller.dragBy(-deltaX);
        invalidate();
    }
    
    @Override
    protected void actToInitValue() {
        int baseCardIndex = mCardRow / 2 * mCardColumns;// a part of the
                                                        // initvalue, one hold
                                                        // card's Index in Card
                                                        // Row
        int destHoldCardIndex = baseCardIndex;
        int destScrollIndex = 0;
        int cardRowStartIndex = 0;
        int cardRowEndIndex = mCardRow + cardRowStartIndex - 1;
        int rowCount = 0;
        int count = mAdapter.getCount();
        // Number of screen columns the adapter fills, rounded up: 10 cards at 3 per column give 4.
        rowCount = (int)Math.ceil(count * 1.0f / mCardColumns);
        // When the middle column's first card lies past the last adapter card, the target is
        // lowered by one card.
        if (baseCardIndex > count - 1 && baseCardIndex > 0) {
            destHoldCardIndex--;
        }
        int forMoveY = 0;
        int index = 0;
        int rowIndex = 0;
        // Walks focus forward card by card to the target, as goNextPosition would. rowIndex
        // advances at each column boundary, and the window shifts when the focused column reaches
        // the offset margin; forMoveY tracks the focused column's pixel distance from the window
        // start. With 5 columns of 3 and offset 1, the target is 6 and the walk ends at column 2
        // with no shift.
        for (int i = 0; i < destHoldCardIndex; i++) {
            index++;
            if (index % mCardColumns == 0) {
                if (mRowOffsetCount + rowIndex == cardRowEndIndex) {
                    cardRowStartIndex++;
                    cardRowEndIndex++;
                    destScrollIndex++;
                }
                rowIndex++;
                forMoveY = (rowIndex - cardRowStartIndex) * mSpaceY;
            }
        }
        // Walks focus back from there to card 0, shifting the window left each time the focused
        // column reaches the start margin, so after a shift card 0 sits mRowOffsetCount columns
        // from the window start. Continuing the example, crossing from card 3 to 2 moves the
        // window to -1..3, leaving rowIndex 0, mScrollIndex -1 and forMoveY one column pitch.
        for (int i = 0; i < destHoldCardIndex; i++) {
            if (index > 0) {
                index--;
                if (index % mCardColumns == mCardColumns - 1) {
                    if (rowIndex - mRowOffsetCount == cardRowStartIndex) {
                        cardRowStartIndex--;
                        cardRowEndIndex--;
                        destScrollIndex--;
                    }
                    rowIndex--;
                    forMoveY = (rowIndex - cardRowStartIndex) * mSpaceY;
                }
            }
        }
        mCount = count;
        mTotalRowCount = rowCount;
        // Cards in the built window: visible columns plus both hidden margins, e.g. 3 × (5 + 2 ×
        // 1) = 21 with a margin of one column.
        mActiveCardCount = mCardColumns * (mCardRow + mHideOutRowCount
                                                      * 2);
        mCardRowStartIndex = cardRowStartIndex;
        mCardRowIndex = rowIndex;
        mCardRowEndIndex = cardRowEndIndex;
        mHoldCardIndex = index;
        mScrollIndex = destScrollIndex;
        mForMoveY = forMoveY;
    }
    
    @Override
    protected void dispatchLayout() {
        if (mSelnoliaScroller != null && mAdapter != null) {
            // The scroller position is negated, matching the sign flip in scrollBallBy, and passed
            // to each child's FocusInfo. Each child's card index comes from mViewList, so every
            // child must be registered there.
            int offset = -(int)mSelnoliaScroller.getCurrentPara();
            int x = getOffsetX();
            int y = getOffsetY();
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                int cardIndex = mViewList.get(view);
                FocusInfo focusInfo = mFocusFindHashMap.get(cardIndex);
                if (focusInfo != null) {
                    focusInfo.layoutView(x, y, offset);
                }
            }
        }
    }
    
    @Override
    protected boolean goNextLine(boolean flingStop) {
        // A move arriving within INTERUPT_TIME milliseconds of the last accepted one is refused
        // with false, which dispatchKeyEvent reports to the line listener as the line end.
        if (System.currentTimeMillis() - mTime < INTERUPT_TIME) return false;
        mTime = System.currentTimeMillis();
        FocusInfo focusInfo;
        int count = mAdapter.getCount();
        int rowCount = getTotalRowNumber();
        // Adding a whole column's worth of cards moves focus one column right while keeping its
        // position in the column.
        mHoldCardIndex += mCardColumns;
        // When the focused column sits mRowOffsetCount columns before the window end, the window
        // shifts right first, and the scroller is told to move one column by fling or by scroll
        // depending on flingStop; otherwise focus moves inside the window.
        if (mCardRowIndex + mRowOffsetCount == mCardRowEndIndex) {
            removeFirstAndAddLast();
            if (flingStop)
                flingChange(1);
            else
                scrollChange(1);
        }
        mCardRowIndex++;
        computerFocusMoveY();
        focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
        // The shift above builds the next column before focus reaches it, so the lookup here finds
        // the card.
        focusInfo.requestFocus();
        return true;
    }
    
    @Override
    protected boolean goPreLine(boolean flingStop) {
        if (System.currentTimeMillis() - mTime < INTERUPT_TIME) return false;
        mTime = System.currentTimeMillis();
        FocusInfo focusInfo;
        mHoldCardIndex -= mCardColumns;
        // Mirror of goNextLine: the window shifts left when the focused column is mRowOffsetCount
        // columns after the window start.
        if (mCardRowIndex - mRowOffsetCount == mCardRowStartIndex) {
            removeLastAndAddFirst();
            if (flingStop)
                flingChange(-1);
            else
                scrollChange(-1);
        }
        mCardRowIndex--;
        computerFocusMoveY();
        focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
        focusInfo.requestFocus();
        return true;
    }
    
    @Override
    protected boolean goNextPosition(boolean swapLineFlag, boolean request) {
        boolean dealEvent = false;
        int count = mAdapter.getCount();
        int rowCount = getTotalRowNumber();
        mHoldCardIndex++;
        // Remainder 0 means the step crossed into the next column, e.g. from card 5 to 6 with 3
        // per column. Without swapLineFlag the step is undone and false lets the key pass on. With
        // it, focus takes the next column's first card and the window shifts as in goNextLine, but
        // always by scroll.
        if (mHoldCardIndex % mCardColumns == 0) {
            if (!swapLineFlag) {
                mHoldCardIndex--;
            } else {
                if (mCardRowIndex + mRowOffsetCount == mCardRowEndIndex) {
                    removeFirstAndAddLast();
                    scrollChange(1);
                }
                mCardRowIndex++;
                computerFocusMoveY();
                dealEvent = true;
            }
        }
        else
            dealEvent = true;
        FocusInfo focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
        if (focusInfo != null) {
            if (request) {
                focusInfo.requestFocus();
            }
        }
        return dealEvent;
    }
    
    @Override
    protected boolean goPrePosition(boolean swapLineFlag, boolean request) {
        boolean dealEvent = false;
        mHoldCardIndex--;
        // Stepping back past the first card of a column gives the remainder mCardColumns - 1,
        // taken from 0 up so negative indexes give it as well.
        if ((mHoldCardIndex % mCardColumns + mCardColumns) % mCardColumns == mCardColumns - 1) {
            // Without swapLineFlag the step is undone and false is returned. With it, focus takes
            // the previous column's last card and the window shifts left at the margin, always by
            // scroll.
            if (!swapLineFlag) {
                mHoldCardIndex++;
            } else {
                if (mCardRowIndex - mRowOffsetCount == mCardRowStartIndex) {
                    removeLastAndAddFirst();
                    scrollChange(-1);
                }
                mCardRowIndex--;
                computerFocusMoveY();
                dealEvent = true;
            }
        }
        else
            dealEvent = true;
        FocusInfo focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
        if (focusInfo != null) {
            if (request) {
                focusInfo.requestFocus();
            }
        }
        return dealEvent;
    }
    
    @Override
    protected void removeFirstAndAddLast() {
        // Recycles the outer hidden column on the left, storing each view in the recycle bin under
        // its card index before the window start advances.
        int removeIdY = mCardRowStartIndex - mHideOutRowCount;
        for (int removeIdX = 0; removeIdX < mCardColumns; removeIdX++) {
            int cardIndex = mCardColumns * removeIdY + removeIdX;
            FocusInfo focusInfo = mFocusFindHashMap.get(cardIndex);
            if (focusInfo != null) {
                removeView(focusInfo.mView);
                mFocusFindHashMap.remove(cardIndex);
                mViewList.remove(focusInfo.mView);
                mRecycleBin.addScrapView(cardIndex, focusInfo.mView);
            }
        }
        mCardRowStartIndex++;
        for (int addIdY = mCardRowEndIndex + 1; addIdY <= mCardRowEndIndex + 1
                                               + mHideOutRowCount; addIdY++) {
            for (int addIdX = 0; addIdX < mCardColumns; addIdX++) {
                int cardIndex = mCardColumns * addIdY + addIdX;
                // Columns already built as the right hidden margin are skipped: with a margin of
                // one and a window moving from 0..4 to 1..5, only column 6 is built and column 5
                // is kept.
                if (mFocusFindHashMap.get(cardIndex) == null) {
                    View convertView = mRecycleBin.getScrapView(cardIndex);
                    View view = mAdapter.getView(cardIndex, convertView,
                        null);
                    initListener(view);
                    FocusInfo focusInfo = new FocusInfo(view, addIdX,
                        addIdY, cardIndex);
                    mViewList.put(view, cardIndex);
                    mFocusFindHashMap.put(cardIndex, focusInfo);
                    addView(view);
                }
            }
        }
        mCardRowEndIndex++;
    }
    
    @Override
    protected void removeLastAndAddFirst() {
        // Mirror of removeFirstAndAddLast: the outer hidden column past the window end is
        // recycled, and the end moves back before new columns are built on the left.
        int removeIdY = mCardRowEndIndex + mHideOutRowCount;
        for (int removeIdX = 0; removeIdX < mCardColumns; removeIdX++) {
            int cardIndex = mCardColumns * removeIdY + removeIdX;
            FocusInfo focusInfo = mFocusFindHashMap.get(cardIndex);
            if (focusInfo != null) {
                removeView(focusInfo.mView);
                mFocusFindHashMap.remove(cardIndex);
                mViewList.remove(focusInfo.mView);
                mRecycleBin.addScrapView(cardIndex, focusInfo.mView);
            }
        }
        mCardRowEndIndex--;
        for (int addIdY = mCardRowStartIndex - 1; addIdY >= mCardRowStartIndex - 1
                                                - mHideOutRowCount; addIdY--) {
            // Positions are built last to first and each view is inserted at child index 0, so the
            // new cards come before the existing children in ascending card order.
            for (int addIdX = mCardColumns - 1; addIdX >= 0; addIdX--) {
                int cardIndex = mCardColumns * addIdY + addIdX;
                if (mFocusFindHashMap.get(cardIndex) == null) {
                    View convertView = mRecycleBin.getScrapView(cardIndex);
                    View view = mAdapter.getView(cardIndex, convertView,
                        null);
                    initListener(view);
                    FocusInfo focusInfo = new FocusInfo(view, addIdX,
                        addIdY, cardIndex);
                    mViewList.put(view, cardIndex);
                    mFocusFindHashMap.put(cardIndex, focusInfo);
                    addView(view, 0);
                }
            }
        }
        mCardRowStartIndex--;
    }
    
    @Override
    protected void flingBallTo(int velocityX, int velocityY) {
        mTouchMode = TOUCH_MODE_FLING;
        // Like the drag, only the horizontal velocity is used, negated; velocityY is ignored.
        mSelnoliaScroller.flingTo(-velocityX, Integer.MIN_VALUE,
            Integer.MAX_VALUE, 0, 0);
        
        invalidate();
    }
    
    @Override
    protected int getOffsetX() {
        // Centres the visible columns by placing the first one (mCardRow − 1) / 2 pitches left of
        // the layout centre. With width 1000, pitch 200 and 5 columns this gives 100, so columns
        // fall at 100, 300, 500, 700 and 900.
        return (int)(-mSpaceY * (mCardRow - 1) / 2.0f + getLayoutCenterX());
    }
    
    @Override
    protected int getOffsetY() {
        // Same centring down the column, using the position pitch mSpaceX and mCardColumns
        // positions.
        return (int)(-mSpaceX * (mCardColumns - 1) / 2.0f + getLayoutCenterY());
    }
    
    @Override
    protected int getLayoutCenterX() {
        return (getWidth()-getPaddingLeft( )- getPaddingRight( ))/2;
    }
    
    @Override
    protected int getLayoutCenterY() {
        return (getHeight()-getPaddingTop()-getPaddingBottom()) /2;
    }
    
    @Override
    protected void initIdXY(FocusInfo info, int idX, int idY) {
        // The swap makes mIdX the screen column and mIdY the position in it, which the layout
        // methods scale by mSpaceY and mSpaceX.
        info.mIdX = idY;
        info.mIdY = idX;
    }
    
    @Override
    protected void absLayout(FocusInfo info, int centerX, int centerY, int offset) {
        wrapLayout(info, centerX, centerY, offset);
    }
    
    private void wrapLayout(FocusInfo info, int centerX, int centerY, int offset) {
        // Card centre before wrapping: its column in pitches, plus the first-column origin, plus
        // the scroll offset.
        float x = info.mIdX * mSpaceY + centerX + offset;
        float y = info.mIdY * mSpaceX + centerY;
        // Signed distance from the layout centre in pitches, where 0 is the middle card.
        float coordinateX = (x - getLayoutCenterX()) / mSpaceY;
        float coordinateY = (y - getLayoutCenterY()) / mSpaceX;
        // wrap items that leave one side around to the other side
        final int half = mCardRow / 2 + mHideOutRowCount;
        // Half the built columns on each side plus the centre give all slots in the loop, and a
        // distance beyond half + 1 is reduced modulo all into that band. With 5 columns and a
        // margin of 1, half is 3 and all is 7, so a distance of 5.5 becomes -1.5 and the card
        // shows 1.5 columns left of centre.
        final int all = half *2+1;
        if(coordinateX>half+1){
          coordinateX = coordinateX % (all);
          if(coordinateX>half+1)
            coordinateX -= all;
        }else if(coordinateX<-half-1){
          coordinateX = coordinateX % (all);
          if(coordinateX<- half-1)
            coordinateX += all;
        }
        x=mSpaceY*coordinateX + getLayoutCenterX();
        coordinateX=(x - getLayoutCenterX()) / mSpaceY;
        // The measured size is halved with integer division before the bounds are centred on (x,
        // y).
        info.mLeft = (int)(x - info.mView.getMeasuredWidth() / 2);
        info.mRight = (int)(info.mView.getMeasuredWidth() / 2 + x);
        info.mTop = (int)(y - info.mView.getMeasuredHeight() / 2);
        info.mBottom = (int)(info.mView.getMeasuredHeight() / 2 + y);
        info.mView.layout(info.mLeft, info.mTop, info.mRight, info.mBottom);
        // The effect gets the wrapped horizontal distance and the unwrapped vertical distance.
        mEffect.transformPage(coordinateX, coordinateY, info.mView);
    }
    
    /**
     * Lays a card out at its unwrapped position, with no effect call.
     */
    public void normalTransform(FocusInfo info, int centerX, int centerY,
                                float offset) {
        float x = info.mIdX * mSpaceY + centerX + offset;
        float y = info.mIdY * mSpaceX + centerY;
        info.mLeft = (int)(x - info.mView.getMeasuredWidth() / 2);
        info.mRight = (int)(info.mView.getMeasuredWidth() / 2 + x);
        info.mTop = (int)(y - info.mView.getMeasuredHeight() / 2);
        info.mBottom = (int)(info.mView.getMeasuredHeight() / 2 + y);
        info.mView.layout(info.mLeft, info.mTop, info.mRight, info.mBottom);
    }
    
    public void scaleTransform(FocusInfo info, int centerX, int centerY,
                               float offset) {
        float scale = info.mIdX * mSpaceY + centerX + offset;
        // The position here includes centerX, so the scale peaks at 2.25 where the card centre is
        // 5 pitches from the view's left edge and falls by 0.25 per pitch on either side: 3
        // pitches give 1.75.
        scale = (5 - Math.abs((5 - scale / mSpaceY))) / 4 + 1;
        info.mView.setScaleX(scale);
        info.mView.setScaleY(scale);
        float x = info.mIdX * mSpaceY + centerX + offset;
        float y = info.mIdY * mSpaceX + centerY;
        info.mLeft = (int)(x - info.mView.getMeasuredWidth() / 2);
        info.mRight = (int)(info.mView.getMeasuredWidth() / 2 + x);
        info.mTop = (int)(y - info.mView.getMeasuredHeight() / 2);
        info.mBottom = (int)(info.mView.getMeasuredHeight() / 2 + y);
        info.mView.layout(info.mLeft, info.mTop, info.mRight, info.mBottom);
    }
    
    public void circleTransform(FocusInfo info, int centerX, int centerY,
                                float offset) {
        float all = 7;
        // Cards sit on a circle of radius 320 pixels around the middle of mWidth by mHeight, seven
        // column pitches per turn. A card 1.75 pitches along has angle π/2, lies straight below
        // the centre and is turned 90 degrees about its vertical axis.
        float off = (info.mIdX * mSpaceY + offset) / mSpaceY;
        float angle = (float) ((off % all) / all * Math.PI * 2);
        float x = (float)Math.cos(angle) * 320 + mWidth / 2;
        float y = (float)Math.sin(angle) * 320 + mHeight / 2;
        info.mView.setRotationY((float) Math.toDegrees(angle));
        info.mLeft = (int)(x - info.mView.getMeasuredWidth() / 2);
        info.mRight = (int)(info.mView.getMeasuredWidth() / 2 + x);
        info.mTop = (int)(y - info.mView.getMeasuredHeight() / 2);
        info.mBottom = (int)(info.mView.getMeasuredHeight() / 2 + y);
        info.mView.layout(info.mLeft, info.mTop, info.mRight, info.mBottom);
    }
    
    @Override
    protected void prepareFocusPara(AdapterItem adapterItem) {
      // moveX is the left edge of the focused card relative to the parent: the view's left, plus
      // the first column's centre, plus mForMoveY pixels to the focused column, less half the card
      // width. Both moves are passed negated.
      float moveX = getLeft() +getOffsetX() - adapterItem.getMeasuredWidth()/2 + mForMoveY;
        adapterItem.setXForFocusMove(-moveX);
        adapterItem.setYForFocusMove(-mGlobalRect.top - adapterItem.getTop());
    }
    
    /**
     * Up and down move within a column, and left and right move a whole column. Up and down fall
     * through to the superclass when the move is refused, while left and right always consume the
     * key and report a refused move to the line listener. playViewSound runs for every event the
     * key listener leaves, key-up included.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 先交给按键监听处理,未被接管时再做焦点移动处理,最后交给父类传递
        if (mOnAdapterViewKeyListener == null
            || !mOnAdapterViewKeyListener.onKey(this,
                event.getKeyCode(), event)) {
            super.playViewSound(event);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (goPrePosition(mSwapLineFlag, true))
                        return true;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (goNextPosition(mSwapLineFlag, true))
                        return true;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!goPreLine(false) && mOnWidgetLineListener != null) {
                        mOnWidgetLineListener.onLineBeginning();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!goNextLine(false) && mOnWidgetLineListener != null) {
                        mOnWidgetLineListener.onLineEnding();
                    }
                    return true;
                default:
                    break;
                }
            }
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }
    }
}
