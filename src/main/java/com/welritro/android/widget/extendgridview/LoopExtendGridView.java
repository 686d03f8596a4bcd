/*
 * Lays out adapter cards in a vertically scrolling grid with mCardColumns columns and mCardRow
 * visible rows, keeping only a window of rows attached as child views. actToInitValue sets the
 * starting window, focus row and scroll index, and initGetView then creates the views for that
 * window. D-pad keys in dispatchKeyEvent move mHoldCardIndex through the goNext and goPre methods,
 * which shift the window with removeFirstAndAddLast or removeLastAndAddFirst once the focused row
 * reaches mRowOffsetCount rows from an edge. mViewList (view to card index) and mFocusFindHashMap
 * (card index to FocusInfo) are shared state and must change together with addView and removeView.
 * dispatchLayout places each child from its grid position plus the scroller offset, and absLayout
 * passes the card's position relative to the center to mEffect.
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
import com.welritro.android.widget.slideshow.VerticalEffect;

/**
 * Card index and row are linked by cardIndex = mCardColumns * row + column, so row r always holds
 * indexes r*mCardColumns to r*mCardColumns + mCardColumns - 1.
 */
@SuppressLint("NewApi")
public class LoopExtendGridView extends AdapterView {
    /**
     * Starts as a VerticalEffect; setPageTransformer only changes its transformer, and absLayout
     * calls it for every card on each layout.
     */
    private Effect mEffect = new VerticalEffect();

    public LoopExtendGridView(Context context) {
        super(context);
    }

    public LoopExtendGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoopExtendGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 变换一页的具体动作
     *
     * @param pt 变换的具体效果
     */
    public void setPageTransformer(ViewPager.PageTransformer pt) {
        mEffect.setPageTransformer(pt);
    }

    /**
     * 设置宽的间距
     *
     * @param spaceX 设置的间距值
     */
    public void setSpaceX(int spaceX) {
        this.mUserDesireSpaceX = spaceX;
    }

    /**
     * 设置高的间距
     *
     * @param spaceY 设置的间距值
     */
    public void setSpaceY(int spaceY) {
        this.mUserDesireSpaceY = spaceY;
    }

    /**
     * 设置可以现实的卡片列数
     *
     * @param columns 列数数值
     */
    public void setColumns(int columns) {
        this.mCardColumns = columns;
    }

    /**
     * 设置可以现实的行数
     *
     * @param rows 行数数值
     */
    public void setRows(int rows) {
        this.mCardRow = rows;
    }

    /**
     * 设置焦点距边缘多少行时开始滚动，必须小于行数的一半
     *
     * @param offset 偏移行数
     */
    public void setOffsetMove(int offset) {
        // With mCardRow = 5, an offset of 2 passes (4 < 5) and 3 throws, so focus can never
        // trigger a shift at both edges at once.
        if (offset * 2 >= mCardRow) {
            throw new RuntimeException("Please make sure the offsetMove less than half of the cardColumns you seted");
        }
        this.mRowOffsetCount = offset;
    }

    @Override
    protected void initGetView() {
        // Attaches mHideOutRowCount extra rows above and below the visible rows, so mCardColumns *
        // (mCardRow + 2 * mHideOutRowCount) views exist, matching mActiveCardCount.
        for (int idY = mCardRowStartIndex - mHideOutRowCount; idY <= mCardRowEndIndex + mHideOutRowCount; idY++) {
            for (int idX = 0; idX < mCardColumns; idX++) {
                int cardIndex = mCardColumns * idY + idX;
                // No convert view is passed here, since the recycle bin is only filled later when
                // rows leave the window.
                View view = mAdapter.getView(cardIndex, null, null);
                initListener(view);
                FocusInfo focusInfo = new FocusInfo(view, idX, idY, cardIndex);
                mViewList.put(view, cardIndex);
                mFocusFindHashMap.put(cardIndex, focusInfo);
                addView(view);
            }
        }
    }

    @Override
    protected void initSpaceXY(View view) {
        // The spacing is the distance between card centers and is never below the card's measured
        // size: a 200 px wide card with a desired space of 240 gets 240, with 150 it gets 200.
        mSpaceY = view.getMeasuredHeight() > mUserDesireSpaceY ? view.getMeasuredHeight() : mUserDesireSpaceY;
        mSpaceX = view.getMeasuredWidth() > mUserDesireSpaceX ? view.getMeasuredWidth() : mUserDesireSpaceX;
    }

    @Override
    protected void scrollBallBy(int deltaX, int deltaY) {
        // Only the vertical delta is used, negated so a drag moves the scroller in the opposite
        // sign; invalidate triggers the redraw that lays the cards out again.
        mTouchMode = TOUCH_MODE_SCROLL;
        mSelnoliaScroller.dragBy(-deltaY);
        invalidate();
    }

    @Override
    protected void actToInitValue() {
        // Index of the first card of the middle row; with 5 rows and 4 columns it is 2 * 4 = 8.
        int destHoldCardIndex = mCardRow / 2 * mCardColumns;//将要获得焦点的中间卡片Index
        int adapterItemCount = mAdapter.getCount();
        // When the adapter has fewer items than that, the index is moved back by one only, not to
        // the last item.
        if (destHoldCardIndex > adapterItemCount - 1 && destHoldCardIndex > 0) {
            destHoldCardIndex--;
        }
        int destScrollIndex = 0;
        int cardRowStartIndex = 0;//将要加载的topIndex
        int cardRowEndIndex = mCardRow + cardRowStartIndex - 1;//将要加载的bottomIndex
        // Rows needed for all items, rounded up: 10 items in 4 columns give 3 rows.
        int rowCount = (int) Math.ceil(adapterItemCount * 1.0f / mCardColumns);//当前总行数
        int forMoveY = 0;
        int index = 0;
        int rowIndex = 0;//将要获得焦点的行index

        // Steps focus forward card by card to destHoldCardIndex, shifting the window whenever the
        // focused row reaches mRowOffsetCount rows from its bottom, as goNextPosition would.
        for (int i = 0; i < destHoldCardIndex; i++) {
            index++;
            if (index % mCardColumns == 0) {
                //走到下一行，焦点行到达下边界偏移时整体下移一行
                if (mRowOffsetCount + rowIndex == cardRowEndIndex) {

                    cardRowStartIndex++;
                    cardRowEndIndex++;
                    destScrollIndex++;
                }
                rowIndex++;
                forMoveY = (rowIndex - cardRowStartIndex) * mSpaceY;
            }
        }

        // Steps focus back the same number of cards, which returns index to 0. With 5 rows, 4
        // columns, offset 1 and target 8, the forward pass reaches row 2 without shifting; going
        // back, index 3 finds row 1 at the top offset, so the window becomes rows -1 to 3 with
        // scroll index -1, and focus ends on card 0, one row (mForMoveY = mSpaceY) below the
        // window's first row.
        for (int i = 0; i < destHoldCardIndex; i++) {
            if (index > 0) {
                index--;
                if (index % mCardColumns == mCardColumns - 1) {
                    //走到上一行，焦点行到达上边界偏移时整体上移一行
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

        // Commits the computed values only after both passes, so the fields stay untouched while
        // the simulation runs.
        mCount = adapterItemCount;
        mTotalRowCount = rowCount;
        mActiveCardCount = mCardColumns * (mCardRow + mHideOutRowCount * 2);
        mCardRowStartIndex = cardRowStartIndex;
        mCardRowIndex = rowIndex;
        mCardRowEndIndex = cardRowEndIndex;
        mHoldCardIndex = index;
        mScrollIndex = destScrollIndex;
        mForMoveY = forMoveY;
    }

    @Override
    protected void dispatchLayout() {
        if ((mSelnoliaScroller == null || mAdapter == null)) {
            return;
        }
        // Scroller value is negated to give the vertical pixel shift added to every card's
        // position.
        int offset = -(int) mSelnoliaScroller.getCurrentPara();
        int x = getOffsetX();
        int y = getOffsetY();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int cardIndex = mViewList.get(view);
            FocusInfo focusInfo = mFocusFindHashMap.get(cardIndex);
            // A view found in mViewList whose index has no FocusInfo is skipped rather than laid
            // out.
            if (focusInfo != null) {
                focusInfo.layoutView(x, y, offset);

            }
        }
    }

    @Override
    protected boolean goNextLine(boolean flingStop) {
        mAdapter.getCount();
        getTotalRowNumber();
        // Moves focus down one whole row; the focused column stays the same.
        mHoldCardIndex += mCardColumns;
        // With rows 0 to 4 and offset 1, focus on row 3 meets 3 + 1 == 4, so the top row is
        // recycled, a bottom row is added and the content scrolls one row before focus moves on.
        if (mCardRowIndex + mRowOffsetCount == mCardRowEndIndex) {
            removeFirstAndAddLast();
            if (flingStop) {
                flingChange(1);
            } else
                scrollChange(1);
        }
        mCardRowIndex++;
        computerFocusMoveY();
        // The window shift must happen before this lookup, because the card for the new index may
        // only be attached by removeFirstAndAddLast.
        mFocusFindHashMap.get(mHoldCardIndex).requestFocus();
        return true;
    }

    @Override
    protected boolean goPreLine(boolean flingStop) {
        mHoldCardIndex -= mCardColumns;
        // Mirror of goNextLine: focus on the row mRowOffsetCount below the window's first row
        // shifts the window up by one row before focus moves.
        if (mCardRowIndex - mRowOffsetCount == mCardRowStartIndex) {
            removeLastAndAddFirst();
            if (flingStop) {
                flingChange(-1);
            } else
                scrollChange(-1);
        }
        mCardRowIndex--;
        computerFocusMoveY();
        mFocusFindHashMap.get(mHoldCardIndex).requestFocus();
        return true;
    }

    @Override
    protected boolean goNextPosition(boolean swapLineFlag, boolean request) {
        boolean dealEvent = false;
        mAdapter.getCount();
        getTotalRowNumber();
        mHoldCardIndex++;
        // A remainder of 0 means focus walked past the last column: with 4 columns, index 3
        // becomes 4.
        if (mHoldCardIndex % mCardColumns == 0) {
            if (!swapLineFlag) {
                // Without line swapping the index is restored and false is returned, so
                // dispatchKeyEvent passes the key to the superclass.
                mHoldCardIndex--;
            } else {
                // With line swapping, focus wraps to the first card of the next row and the window
                // shifts exactly as in goNextLine.
                if (mCardRowIndex + mRowOffsetCount == mCardRowEndIndex) {
                    removeFirstAndAddLast();
                    scrollChange(1);
                }

                dealEvent = true;
                mCardRowIndex++;
                computerFocusMoveY();
            }
        }
        else
            dealEvent = true;

        // requestFocus is skipped when request is false or no card is attached for the new index.
        FocusInfo focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
        if (focusInfo != null && request)
            focusInfo.requestFocus();
        return dealEvent;
    }

    @Override
    protected boolean goPrePosition(boolean swapLineFlag, boolean request) {
        boolean dealEvent = false;
        mHoldCardIndex--;
        // Going back from the first column gives remainder mCardColumns - 1, which marks the
        // previous row. The remainder is taken from 0 up, so negative indexes give it as well.
        if ((mHoldCardIndex % mCardColumns + mCardColumns) % mCardColumns == mCardColumns - 1) {
            // Without line swapping the step is undone and false is returned; otherwise focus
            // wraps to the last card of the previous row.
            if (!swapLineFlag) {
                mHoldCardIndex++;
            } else {
                if (mCardRowIndex - mRowOffsetCount == mCardRowStartIndex) {
                    removeLastAndAddFirst();
                    scrollChange(-1);
                }
                dealEvent = true;
                mCardRowIndex--;
                computerFocusMoveY();
            }
        }
        else
            dealEvent = true;
        FocusInfo focusInfo = mFocusFindHashMap.get(mHoldCardIndex);
        if (focusInfo != null && request)
            focusInfo.requestFocus();
        return dealEvent;
    }

    @Override
    protected void removeFirstAndAddLast() {
        // The topmost attached row, which lies mHideOutRowCount rows above the first visible row.
        int removeIdY = mCardRowStartIndex - mHideOutRowCount;
        for (int removeIdX = 0; removeIdX < mCardColumns; removeIdX++) {
            int cardIndex = mCardColumns * removeIdY + removeIdX;
            FocusInfo focusInfo = mFocusFindHashMap.get(cardIndex);
            if (focusInfo != null) {
                removeView(focusInfo.mView);
                mFocusFindHashMap.remove(cardIndex);
                mViewList.remove(focusInfo.mView);
                // Removed views go to the recycle bin under their card index so the add loops can
                // pass them to the adapter as convert views.
                mRecycleBin.addScrapView(cardIndex, focusInfo.mView);
            }
        }
        mCardRowStartIndex++;

        //滑动当前屏幕要考虑预加载的高度
        for (int addIdY = mCardRowEndIndex + 1; addIdY <= mCardRowEndIndex + 1 + mHideOutRowCount; addIdY++) {

            for (int addIdX = 0; addIdX < mCardColumns; addIdX++) {
                int cardIndex = mCardColumns * addIdY + addIdX;
                FocusInfo focusInfo = mFocusFindHashMap.get(cardIndex);
                if (focusInfo == null) {
                    View convertView = mRecycleBin.getScrapView(cardIndex);
                    View view = mAdapter.getView(cardIndex, convertView, null);
                    initListener(view);
                    focusInfo = new FocusInfo(view, addIdX, addIdY, cardIndex);
                    mViewList.put(view, cardIndex);
                    mFocusFindHashMap.put(cardIndex, focusInfo);
                    addView(view);
                }
            }
        }
        // Incremented after the add loop, since the loop bounds are computed from the old end row.
        mCardRowEndIndex++;
    }

    @Override
    protected void removeLastAndAddFirst() {
        // The bottom attached row, mHideOutRowCount rows below the last visible row.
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

        //添加前一行
        for (int addIdY = mCardRowStartIndex - 1; addIdY >= mCardRowStartIndex - 1 - mHideOutRowCount; addIdY--) {

            // Rows and columns are walked in descending order and each view is inserted at child
            // position 0, so child order stays ascending by card index.
            for (int addIdX = mCardColumns - 1; addIdX >= 0; addIdX--) {
                int cardIndex = mCardColumns * addIdY + addIdX;
                FocusInfo focusInfo = mFocusFindHashMap.get(cardIndex);
                if (focusInfo == null) {
                    View convertView = mRecycleBin.getScrapView(cardIndex);
                    View view = mAdapter.getView(cardIndex, convertView, null);
                    initListener(view);
                    focusInfo = new FocusInfo(view, addIdX, addIdY, cardIndex);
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
        // Only the vertical velocity is used, negated as in scrollBallBy, with no vertical limit
        // and a horizontal range of 0 to 0.
        mSelnoliaScroller.flingTo(-velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        invalidate();
    }

    /**
     * 得到排放中心点的X轴中心位置
     *
     * @return 排列中心X位置
     */
    @Override
    protected int getLayoutCenterX() {
        // Half the width left after both paddings; 1920 px with no padding gives 960.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
    }

    /**
     * @return 偏移位置坐标
     */
    @Override
    protected int getOffsetX() {
        // Center X of column 0, chosen so the columns sit evenly around the layout center: 4
        // columns with mSpaceX = 300 and center 960 give 960 - 450 = 510, so columns fall at 510,
        // 810, 1110 and 1410.
        return (int) (-mSpaceX * (mCardColumns - 1) / 2.0f + getLayoutCenterX());
    }

    /**
     * @return 偏移位置坐标
     */
    @Override
    protected int getOffsetY() {
        // Same centering for rows, giving the center Y of the first visible row before the scroll
        // offset is added.
        return (int) (-mSpaceY * (mCardRow - 1) / 2.0f + getLayoutCenterY());
    }

    /**
     * 得到排放中心点的Y轴中心位置
     *
     * @return 排列中心Y位置
     */
    @Override
    protected int getLayoutCenterY() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
    }

    @Override
    protected void initIdXY(FocusInfo info, int idX, int idY) {
        info.mIdX = idX;
        info.mIdY = idY;
    }

    @Override
    protected void absLayout(FocusInfo info, int centerX, int centerY, int offset) {
        // Card center from its grid position; offset carries the scroller shift, so only y moves
        // while scrolling.
        float x = info.mIdX * mSpaceX + centerX;
        float y = info.mIdY * mSpaceY + centerY + offset;
        // Bounds keep the measured size centered on (x, y); the halves use integer division, so
        // odd sizes lose one pixel on the right or bottom.
        info.mLeft = (int) (x - info.mView.getMeasuredWidth() / 2);
        info.mRight = (int) (info.mView.getMeasuredWidth() / 2 + x);
        info.mTop = (int) (y - info.mView.getMeasuredHeight() / 2);
        info.mBottom = (int) (info.mView.getMeasuredHeight() / 2 + y);
        info.mView.layout(info.mLeft, info.mTop, info.mRight, info.mBottom);
        // Distance from the layout center in units of card spacing, so the centered card gets 0
        // and its neighbours about plus or minus 1.
        float coordinateX = (x - getLayoutCenterX()) / mSpaceX;
        float coordinateY = (y - getLayoutCenterY()) / mSpaceY;
        mEffect.transformPage(coordinateX, coordinateY, info.mView);
    }

    public void normalTransform(FocusInfo info, int centerX, int centerY, int offset) {
        // Same placement as absLayout, but without calling mEffect.
        float x = info.mIdX * mSpaceX + centerX;
        float y = info.mIdY * mSpaceY + centerY + offset;
        info.mLeft = (int) (x - info.mView.getMeasuredWidth() / 2);
        info.mRight = (int) (info.mView.getMeasuredWidth() / 2 + x);
        info.mTop = (int) (y - info.mView.getMeasuredHeight() / 2);
        info.mBottom = (int) (info.mView.getMeasuredHeight() / 2 + y);
        info.mView.layout(info.mLeft, info.mTop, info.mRight, info.mBottom);

    }

    public void scaleTransform(FocusInfo info, int centerX, int centerY, float offset) {
        // Apply a scale proportional to the view position.
        float scale = info.mIdX * mSpaceY + centerX + offset;
        // With r = scale / mSpaceY the scale is (5 - |5 - r|) / 4 + 1. r = 5 gives 2.25, r = 1 gives
        // 1.25 and r = 0 gives 1.
        scale = (5f - Math.abs(5f - (scale / mSpaceY))) / 4f;
        scale += 1;
        info.mView.setScaleX(scale);
        info.mView.setScaleY(scale);

        // Positions the card horizontally at the same value used to compute its scale above, with
        // the bounds centered on it.
        float x = info.mIdX * mSpaceY + centerX + offset;
        float y = info.mIdY * mSpaceX + centerY;
        info.mLeft = (int) (x - info.mView.getMeasuredWidth() / 2);
        info.mRight = (int) (info.mView.getMeasuredWidth() / 2 + x);
        info.mTop = (int) (y - info.mView.getMeasuredHeight() / 2);
        info.mBottom = (int) (info.mView.getMeasuredHeight() / 2 + y);
        info.mView.layout(info.mLeft, info.mTop, info.mRight, info.mBottom);
    }

    public void circleTransform(final FocusInfo info, int centerX, int centerY, final float offset) {
        // Position in units of mSpaceY; angle is the fraction of seven positions times a full
        // turn, so off = 1.75 gives pi / 2 and places the card 320 px below the center.
        float off = info.mIdX * mSpaceY + offset;
        off /= mSpaceY;
        // 七个位置均分一圈
        float angle = (float) (off % 7 / 7f * Math.PI * 2);
        float radius = 320f;
        float x = mWidth / 2 + (float) Math.cos(angle) * radius;
        float y = mHeight / 2 + (float) Math.sin(angle) * radius;
        // The card is turned about its Y axis by the same angle it is placed around the circle.
        info.mView.setRotationY((float) Math.toDegrees(angle));
        info.mLeft = (int) (x - info.mView.getMeasuredWidth() / 2);
        info.mRight = (int) (info.mView.getMeasuredWidth() / 2 + x);
        info.mTop = (int) (y - info.mView.getMeasuredHeight() / 2);
        info.mBottom = (int) (info.mView.getMeasuredHeight() / 2 + y);
        info.mView.layout(info.mLeft, info.mTop, info.mRight, info.mBottom);
    }

    @Override
    protected void prepareFocusPara(AdapterItem adapterItem) {
        // getOffsetY minus half the card height is the top of the first visible row, and mForMoveY
        // adds the focus row's distance from it, so moveY is the focused card's top relative to
        // mGlobalRect.top.
        float moveY = mGlobalRect.top + getOffsetY() - adapterItem.getMeasuredHeight() / 2 + mForMoveY;
        adapterItem.setYForFocusMove(-moveY);

        adapterItem.setXForFocusMove(-adapterItem.getLeft() - mGlobalRect.left);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A key listener that returns true consumes the event before any navigation runs.
        if (mOnAdapterViewKeyListener != null && mOnAdapterViewKeyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        // Only key-down moves focus; key-up and other actions go straight to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up and down are always consumed here, even when focus does not move.
                    if (!goPreLine(false) && null != mOnWidgetLineListener) {
                        mOnWidgetLineListener.onLineBeginning();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!goNextLine(false) && null != mOnWidgetLineListener) {
                        mOnWidgetLineListener.onLineEnding();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left and right are consumed only when the move happened; otherwise the
                    // superclass handles the key, which lets focus leave the grid at a row edge.
                    if (goPrePosition(mSwapLineFlag, true))
                        return true;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (goNextPosition(mSwapLineFlag, true))
                        return true;
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
