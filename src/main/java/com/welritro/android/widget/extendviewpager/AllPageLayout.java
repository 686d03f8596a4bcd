/*
 * Horizontal strip of pages inside ExtendViewPager that scrolls to keep the selected item in view
 * and can tilt the current page and its neighbours. Every layout walks the view tree depth-first.
 * The walk gives each PageItem its accumulated screen offset, groups items by page, and numbers
 * pages 0, 1, 2 in the order they are met, storing each number in the page's tag. Selecting an
 * item picks a clamped scroll x, starts the scroll and rotation scrollers, and reports the page to
 * the pager. computeScroll then applies those scrollers on each frame. setViewPager must be called
 * before the first layout; ExtendViewPager does this while measuring.
 */
package com.welritro.android.widget.extendviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welritro.android.widget.focusview.SelnoliaFocusLayout;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;
import com.welritro.android.widget.focusview.SelnoliaScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 它是ExtendViewPager中的一部分，不可单独使用
 */
@SuppressLint("NewApi")
public class AllPageLayout extends LinearLayout {

    /**
     * 所有self的子元素（一个个的page）加起来的宽度
     */
    private float mAllLength;
    private float mWidth;//自身的宽度
    /**
     * Page whose items were last appended during the walk. Meeting a different page starts a new
     * group.
     */
    private PageLayout mComparePageLayout;
    /**
     * Every PageItem found by the last walk, in depth-first order, including items that belong to
     * no page.
     */
    private List<View> mList = new ArrayList<>();

    /**
     * Item reported through setLastFocusItem. Key handling and focus restoring read its page from
     * here.
     */
    private PageItem mLastFocusItem;

    /**
     * Number of the selected page. getChildDrawingOrder also uses it as a child index.
     */
    private int mSelectPageIndex;

    private SelnoliaScroller mSelnoliaScroller;

    private ExtendViewPager.IPageKeyListener mIPageKeyListener = null;

    /**
     * Updated on each computeScroll to whether the horizontal scroller is still moving. A rotation
     * that is still running does not set it.
     */
    private boolean mIsScrolling;
    private boolean mRotateAble;

    /**
     * Pages currently tilted by the three rotation scrollers. The left and right entries keep
     * their previous value when the selected page has no neighbour on that side.
     */
    private PageLayout mCenterPage;
    private PageLayout mLeftPage;
    private PageLayout mRightPage;

    private SelnoliaScroller mLeftPageScroll;
    private SelnoliaScroller mCenterPageScroll;
    private SelnoliaScroller mRightPageScroll;
    /**用于得到和page相关的所有PageItem的集合*/
    private HashMap<Integer, List<View>> mHashMap = new HashMap<>();
    /**
     * Maps page number to page. It is filled during the walk and never cleared, so each layout
     * overwrites the same keys.
     */
    private HashMap<Integer,PageLayout> mPageListHashMap = new HashMap<>();

    private boolean mInit;
    private ExtendViewPager mExtendViewPager;

    class ScrollHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    }

    public AllPageLayout(Context context) {
        super(context);
        init(context);
    }

    public AllPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    /**
     * Lets only the first layout set up the starting rotation, for page 0 with zero duration.
     */
    private boolean mFirstInit = true;
    private void init(Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setChildrenDrawingOrderEnabled(true);
        // mSelnoliaScroller drives the horizontal scroll. The other three drive the rotation of the
        // pages left of, at, and right of the current one.
        mSelnoliaScroller = new SelnoliaScroller(context, 0f, 1f);
        mLeftPageScroll = new SelnoliaScroller(context,0f,1f);
        mCenterPageScroll = new SelnoliaScroller(context,0f,1f);
        mRightPageScroll = new SelnoliaScroller(context,0f,1f);
    }


    private int measureHeight(int pHeightMeasureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = heightSize;
                break;
            default:
                break;
        }
        return result;
    }

    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.UNSPECIFIED;
        int widthSize = MeasureSpec.getSize(MeasureSpec.EXACTLY);
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                int totalWidth = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    totalWidth += getChildAt(i).getMeasuredWidth();
                }
                Log.d("debug","measureWidth width = " + totalWidth + ",,,getChildCount() = " + getChildCount());
                result = totalWidth;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The walk is redone on every layout, so items added or moved since the last one are
        // picked up and page numbers are reassigned.
        mWidth = r - l;
        initListenner();
        if(mFirstInit) {
            mFirstInit = false;
            goRotate(mPageListHashMap.get(0),0);
        }
    }

    public void initListenner() {
        mHashMap.clear();
        mList.clear();
        mAllLength = 0;
        mComparePageLayout = null;
        Rect rect = new Rect();
        // Offsets start from the pager's position on screen, so each item's parent offset is in
        // screen coordinates.
        mExtendViewPager.getGlobalVisibleRect(rect);
        recursion(this, null, rect.left, rect.top);
        // mAllLength ends as the largest right edge among direct children. For example, pages
        // ending at 1280 and 2560 give 2560.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getRight()  > mAllLength) {
                mAllLength = view.getRight();
            }
        }
        Log.d("debug", "mAllLength = " + mAllLength);
    }

    /**
     * @param view 不一定是一个pageItem
     * @param pageLayout 当view是一个pageItem时，则该参数表示和它相关的PageLayout
     * @param left 上级父控件累计的横向偏移，起点为ExtendViewPager在屏幕上的位置
     * @param top 上级父控件累计的纵向偏移，起点为ExtendViewPager在屏幕上的位置
     */
    private void recursion(View view, PageLayout pageLayout, float left, float top) {
        // Any SelnoliaFocusLayout found here must be a PageItem, or the cast throws. Its children are
        // not searched, and its offsets exclude its own left and top.
        if (view instanceof ViewGroup) {
            if (view instanceof SelnoliaFocusLayout) {
                PageItem item = (PageItem) view;
                //这个值在获取焦点框的正确X坐标时会起决定性作用
                item.setAllParentLeft(left);
                item.setAllParentTop(top);
                item.setAllPageLayout(this);
                if (pageLayout != null) {
                    item.setPageGroup(pageLayout);
                    // Items are grouped in consecutive runs. Because the walk is depth-first, a
                    // page's items normally arrive together. Each new page gets the next number,
                    // which serves as both its map key and its tag.
                    if (pageLayout != mComparePageLayout) {
                        mComparePageLayout = pageLayout;
                        List<View> list = new ArrayList<>();
                        list.add(item);
                        mPageListHashMap.put(mHashMap.size(),pageLayout);
                        pageLayout.setTag(mHashMap.size());
                        mHashMap.put(mHashMap.size(), list);
                    } else {
                        List<View> list = mHashMap.get(mHashMap.size() - 1);
                        list.add(item);
                    }
                }
                mList.add(item);
            } else {
                // A plain container adds its own left and top to the running offset before its
                // children are walked.
                float selfLeft = left + view.getLeft();
                float selfTop = top + view.getTop();
                ViewGroup viewGroup = (ViewGroup) view;
                // Items below a PageLayout take it as their page, even through nested containers.
                if (viewGroup instanceof PageLayout) {
                    pageLayout = (PageLayout) viewGroup;
                }
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    recursion(viewGroup.getChildAt(i), pageLayout, selfLeft, selfTop);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // All four scrollers are advanced on every frame, so each animation keeps running after
        // the others have finished.
        boolean scrolling = mSelnoliaScroller.computeOffset();
        boolean left = mLeftPageScroll.computeOffset();
        boolean center = mCenterPageScroll.computeOffset();
        boolean right = mRightPageScroll.computeOffset();

        mIsScrolling = scrolling;
        if (scrolling || left || center || right) {
            // A tilted page also shifts sideways by 40 px per degree. For example, 20° gives 800
            // px.
            if (mLeftPage != null && left) {
                mLeftPage.setRotationY(mLeftPageScroll.getCurrentPara());
                mLeftPage.setTranslationX(mLeftPageScroll.getCurrentPara() * 40);
            }
            if (mCenterPage != null && center) {
                mCenterPage.setRotationY(mCenterPageScroll.getCurrentPara());
                mCenterPage.setTranslationX(mCenterPageScroll.getCurrentPara() * 40);
            }
            if (mRightPage != null && right) {
                mRightPage.setRotationY(mRightPageScroll.getCurrentPara());
                mRightPage.setTranslationX(mRightPageScroll.getCurrentPara() * 40);
            }
            // The horizontal value scrolls this view's content; it does not move the view itself.
            if(scrolling) scrollTo((int) mSelnoliaScroller.getCurrentPara(), 0);
            // Invalidating while any scroller runs schedules the next frame. Once all four stop,
            // the frames end.
            invalidate();
        }
    }

    public boolean isScrolling() {
        return mIsScrolling;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are intercepted, and only when a last item is known. Every other
        // event goes through normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mLastFocusItem != null) {
                // Pressing up from an item that allows it selects the title of that item's page
                // and tries to focus it. The listener learns whether focus reached the title or
                // has to leave upward. The event is consumed either way, even with no listener.
                if (mLastFocusItem.canUpToTitle() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    PageLayout pageLayout = mLastFocusItem.getPageGroup();
                    mExtendViewPager.onTitleItemSelec((int)pageLayout.getTag());
                    boolean titleFocused = mExtendViewPager.requestItemFocus((int)pageLayout.getTag());
                    if (titleFocused) {
                        if (mIPageKeyListener != null) {
                            mIPageKeyListener.onDispatchKeyToTitle();
                        }
                    } else {
                        if (mIPageKeyListener != null) {
                            mIPageKeyListener.onDispatchKeyToAbove();
                        }
                    }
                    return true;
                } else if (mLastFocusItem.downInterrupt() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (mIPageKeyListener != null) {
                        mIPageKeyListener.onDispatchKeyToBelow();
                    }
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 选中当前子控件
     *
     */
    public void moveSelfBy(View v, int time) {
        // v must be a PageItem that the last walk placed in a page, because its page tag is read
        // as an int.
        PageItem focusLayout = (PageItem) v;
        PageLayout currentLayout = focusLayout.getPageGroup();
        int pageIndex = (int) currentLayout.getTag();
        // Moving to a different page forces a 300 ms duration, whatever time was passed in.
        if (mSelectPageIndex != pageIndex) {
            mSelectPageIndex = pageIndex;
            time = 300;
        }
        goRotate(currentLayout,time);
        //纠正
        float x = (v.getLeft() + v.getRight()) / 2 - SelnoliaMoveViewManager.sWidth / 2 + focusLayout.getAllParentLeft();//x坐标的获取需要加上所有view相对于滑动界面的距离
        //如果滑动框的宽度小于ViewPager的宽度
        if (currentLayout.getWidth() < SelnoliaMoveViewManager.sWidth) {
            // x first centres v in the viewport using integer halves. Example: v from 100 to 300,
            // parent offset 2000 and viewport 1280 give 200 − 640 + 2000 = 1560. A page narrower
            // than the viewport ignores that value: the first page aligns to its left edge, the
            // last page to its right edge, and any other page is centred.
            if ((int)currentLayout.getTag() == 0) {
                x = currentLayout.getLeft();
            } else if ((int)currentLayout.getTag() == mHashMap.size() - 1) {
                x = currentLayout.getRight() - SelnoliaMoveViewManager.sWidth;
            } else {
                x = (currentLayout.getLeft() + currentLayout.getRight()) / 2 - SelnoliaMoveViewManager.sWidth / 2;
            }
        } else {//如果滑动框的宽度大于等于ViewPager的宽度
            // A page at least as wide as the viewport clamps x between its left edge and its right
            // edge minus the viewport. For example, a page from 1280 to 3840 allows 1280 to 2560,
            // so 1560 stays unchanged.
            if (x < currentLayout.getLeft()) {
                x = currentLayout.getLeft();
            }
            if (x > currentLayout.getRight() - SelnoliaMoveViewManager.sWidth) {
                x = currentLayout.getRight() - SelnoliaMoveViewManager.sWidth;
            }
        }
        //这个时候的x不是当前控件相对于page左边的真实距离
        focusLayout.setXForFocusMove(x);
        requestMoveSelf(x, mSelectPageIndex, time);
    }

    /**
     * Does nothing unless rotation is enabled, and compares against mSelectPageIndex, which
     * callers set first. If the new page differs from the previous centre page, it starts tilted
     * ±20° and turns to 0. Its neighbours then turn from 0 to 20° on the left and to −20° on the
     * right. Example: going from page 2 to page 1, page 1 starts at 20°, page 0 turns to 20° and
     * page 2 to −20°. Staying on the same page only updates mCenterPage.
     */
    private void goRotate(PageLayout currentLayout,int time) {
        if(mRotateAble) {
            boolean change = false;
            if(mCenterPage != null) {
                int selectPageIndex = (int) mCenterPage.getTag();
                if (selectPageIndex > mSelectPageIndex) {//左移动，角度值增加
                    mCenterPageScroll.setCurrentIndex(20f);
                    mCenterPageScroll.scrollToTargetIndex(0.0f, time);
                    change = true;
                } else if (selectPageIndex < mSelectPageIndex) {//右移动，角度值减小
                    mCenterPageScroll.setCurrentIndex(-20f);
                    mCenterPageScroll.scrollToTargetIndex(0f, time);
                    change = true;
                }
            }else{
                change = true;
            }
            mCenterPage = currentLayout;
            if(change) {
                int left = mSelectPageIndex - 1;
                int right = mSelectPageIndex + 1;
                //旋转左边
                if (left >= 0) {
                    mLeftPage = mPageListHashMap.get(left);
                    if (mLeftPage != null) {
                        mLeftPageScroll.setCurrentIndex(0f);
                        mLeftPageScroll.scrollToTargetIndex(20f, time);
                    }
                }
                //旋转右边
                if (right < mPageListHashMap.size()) {
                    mRightPage = mPageListHashMap.get(right);
                    if (mRightPage != null) {
                        mRightPageScroll.setCurrentIndex(0f);
                        mRightPageScroll.scrollToTargetIndex(-20f, time);
                    }
                }
            }
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Treats the selected page number as a child index and swaps it with the last child, so
        // the selected page draws over its tilted neighbours. For example, with three pages and
        // page 0 selected, the draw order is 2, 1, 0.
        if (mSelectPageIndex == i) {
            return childCount - 1;
        } else {
            if (childCount - 1 == i) {
                return mSelectPageIndex;
            }
        }
        return super.getChildDrawingOrder(childCount, i);
    }

    public void requestMoveSelf(float x, int index,int time) {
        // Starts the horizontal scroll and reports the page to the pager. The pager selects the
        // title and notifies its change listener on every move, even within the same page.
        mSelnoliaScroller.scrollToTargetIndex(x, time);
        mExtendViewPager.onTitleItemSelec(index);
        invalidate();
    }

    public void setViewPager(ExtendViewPager viewPager) {
        this.mExtendViewPager = viewPager;
    }

    public boolean tryRequestLastPageItemFocus() {
        boolean hadFocusItem = false;
        // Returns true whenever a last item is known, whether or not focus is granted. That item
        // is refocused if it lies on the selected page; otherwise the first item of the selected
        // page is asked to take focus.
        if (mLastFocusItem != null) {
            hadFocusItem = true;
            int pageIndex = (int) mLastFocusItem.getPageGroup().getTag();
            if (mSelectPageIndex == pageIndex) {
                mLastFocusItem.requestFocus();
            } else {
                List<View> pageItems = mHashMap.get(mSelectPageIndex);
                if (pageItems != null) {
                    View view = pageItems.get(0);
                    if (view != null) {
                        view.requestFocus();
                    }
                }
            }
        }
        return hadFocusItem;
    }

    public void moveToPage(int index) {
        // The index is stored before moveSelfBy runs, so moveSelfBy sees no page change and keeps
        // 250 ms instead of 300. An index with no items changes only the stored index.
        if (index != mSelectPageIndex) {
            mSelectPageIndex = index;
            List<View> pageItems = mHashMap.get(mSelectPageIndex);
            if (pageItems != null) {
                View view = pageItems.get(0);
                if (view != null) {
                    moveSelfBy(view, 250);
                }
            }
        }
    }

    public void setPageKeyListener(ExtendViewPager.IPageKeyListener pageKeyListener) {
        this.mIPageKeyListener = pageKeyListener;
    }

    public void setLastFocusItem(PageItem item) {
        mLastFocusItem = item;
    }

    public void setRotationAble(boolean rotate) {
        mRotateAble = rotate;
    }

    public void setScroll(int scroll){
        // Jumps without animation. The scroller's current value and the real scroll both become
        // scroll, so the next animation starts from there.
        mSelnoliaScroller.setCurrentIndex(scroll);
        setScrollX(scroll);
        invalidate();
    }

}
