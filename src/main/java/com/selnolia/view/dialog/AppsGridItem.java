package com.selnolia.view.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.welritro.android.widget.extendgridview.GridItem;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;
import com.welritro.android.widget.focusview.SelnoliaScroller;
import com.selnolia.activity.MainActivity;
import com.selnolia.util.AlphaHand;

/**
 * Grid cell that enlarges on focus. The scale is animated by two scrollers that are stepped in
 * computeScroll(), and the shared focus frame is driven under the "home" tag.
 */
public class AppsGridItem extends  GridItem {

    private View mVLayout;
    private float mScaleX = 1.4f;
    private float mScaleY = 1.4f;
    private static final int ANMITIONTIME = 200;
    private Interpolator mInterpolator = new DecelerateInterpolator();
    private Drawable mBackDrawable;
    private Drawable mUnSelectDrawable;
    private Interpolator mScaleInterpolator = new Interpolator() {
        float omega = 1.6534698f;
        float scale = 1.0f / (float) Math.sin(omega);

        @Override
        public float getInterpolation(float input) {
            float t = scale * (float) Math.sin(omega * input);
            return t;
        }
    };
    private SelnoliaScroller mSelnoliaScrollerX;
    private SelnoliaScroller mSelnoliaScrollerY;
    private AlphaHand mAlphaHandler;

    public AppsGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
         // One scroller per axis so X and Y scale can be animated separately. Both are started
         // from the focus handlers.
         mSelnoliaScrollerX = new SelnoliaScroller(context, 1.0f,1000,mInterpolator);
         mSelnoliaScrollerY = new SelnoliaScroller(context, 1.0f,1000,mInterpolator);
    }


    /**
     * Picks a scale that grows the longer side by a fixed 30 px (45 px when sWidth is 1920).
     * Example: width 300 gives 330/300 = 1.1. The same factor is used for both axes to keep the
     * aspect ratio. A zero-size layout gives a non-finite scale.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        float out = 30;
        if(SelnoliaMoveViewManager.sWidth==1920){
            out*=1.5;
        }
        if(getWidth()>getHeight()){
            mScaleX = (getWidth()+out)/getWidth();
            mScaleY = mScaleX;
        }else{
            mScaleY = (getHeight()+out)/getHeight();
            mScaleX = mScaleY;
        }
    }


    public void initResources(Drawable backDrawable,Drawable unSelectDrawable){
        mBackDrawable = backDrawable;
        mUnSelectDrawable = unSelectDrawable;
    }

    @TargetApi(11)
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The first child is fetched lazily, so the item must have a child before it first changes
        // focus.
        if(mVLayout==null){
            mVLayout = getChildAt(0);
        }
        // setAlphaHandler() must have been called before any focus change, because both branches
        // use mAlphaHandler.
        if(gainFocus){
            SelnoliaMoveViewManager.getInstance(mContext).setFocusDrawable(MainActivity.hintDrawable, "home");
            SelnoliaMoveViewManager.getInstance(mContext).setViewOut(81,91,"home");
            mVLayout.setBackgroundDrawable(mBackDrawable);
            // In touch mode the view scale is set straight back to 1.0 instead of being animated
            // by the scrollers.
            if(isInTouchMode()){
                resetScale(1.0f, 1.0f, mInterpolator);
                updateScale(mScaleX, mScaleY, ANMITIONTIME);
                setScaleX(1.0f);
                setScaleY(1.0f);
            }else{
                resetScale(1.0f, 1.0f, mInterpolator);
                updateScale(mScaleX, mScaleY, ANMITIONTIME);
                mSelnoliaScrollerX.scrollToTargetIndex(mScaleX,ANMITIONTIME);
                mSelnoliaScrollerY.scrollToTargetIndex(mScaleY,ANMITIONTIME);
            }
            requestLayout();
            // Pending alpha messages are cleared first so a fade queued by an earlier focus cannot
            // fire after this one. The alpha restarts at 0 and the message follows 115 ms later.
            mAlphaHandler.removeAllMessages();
            SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(0,"home");
            mAlphaHandler.sendEmptyMessageDelayed(0, 115);//延迟115毫秒发送透明度消息
        }else{
            mAlphaHandler.removeAllMessages();
            SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(0,"home");
            mVLayout.setBackgroundDrawable(mUnSelectDrawable);
            mSelnoliaScrollerX.scrollToTargetIndex(1.0f,ANMITIONTIME);
            mSelnoliaScrollerY.scrollToTargetIndex(1.0f,ANMITIONTIME);
        }
        // Runs after the background and scale targets are set, so listeners notified by super see
        // the updated state.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public void removeHoldByUser(){
        updateScale(1.0f, 1.0f, ANMITIONTIME);
        SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(0, "home");
        mSelnoliaScrollerX.scrollToTargetIndex(1.0f,ANMITIONTIME);
        mSelnoliaScrollerY.scrollToTargetIndex(1.0f,ANMITIONTIME);
        invalidate();
    }

    public void getHoldByUser(){
        resetScale(1.0f, 1.0f, mInterpolator);
        if(isInTouchMode()){
            updateScale(1.0f, 1.0f, ANMITIONTIME);
            mSelnoliaScrollerX.scrollToTargetIndex(1.0f,ANMITIONTIME);
            mSelnoliaScrollerY.scrollToTargetIndex(1.0f,ANMITIONTIME);
        }else{
            updateScale(mScaleX, mScaleY,  ANMITIONTIME);
            SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(0, "home");
            mAlphaHandler.sendEmptyMessageDelayed(0, 100);
            mSelnoliaScrollerX.scrollToTargetIndex(mScaleX,ANMITIONTIME);
            mSelnoliaScrollerY.scrollToTargetIndex(mScaleY,ANMITIONTIME);
        }
        invalidate();
    }

    /**
     * Applies the scrollers' current values each frame. It keeps invalidating while either
     * scroller is still running, which keeps the animation going.
     */
    @TargetApi(11)
    @Override
    public void computeScroll() {
        super.computeScroll();
        boolean b1 = mSelnoliaScrollerX.computeOffset();
        boolean b3 = mSelnoliaScrollerY.computeOffset();
        if ((b1||b3)) {
            float scaleX = mSelnoliaScrollerX.getCurrentIndex();
            float scaleY = mSelnoliaScrollerY.getCurrentIndex();
            setScaleX(scaleX);
            setScaleY(scaleY);
            invalidate();
        }
    }

    @Override
    public void requestMove(){
        SelnoliaMoveViewManager.getInstance(mContext).setToTarget(this,mFocusTag);
    }

    public void setAlphaHandler(AlphaHand alphaHand){
        mAlphaHandler = alphaHand;
    }
}
