/*
 * Grid cell that grows when it gains focus and shrinks back when it loses it, while driving a
 * shared focus-frame manager under the "home" tag. onLayout derives the focused scale from the
 * current size. onFocusChanged swaps the background and starts two scrollers toward that scale,
 * and computeScroll applies their current values as scaleX and scaleY on each frame until both
 * stop. Focus changes also reset the frame alpha to 0 and post a delayed start message to the
 * alpha handler, so setAlphaHandler must be called before any focus change.
 */
package com.selnolia.view.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.welritro.android.widget.extendgridview.GridItem;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;
import com.welritro.android.widget.focusview.SelnoliaScroller;
import com.selnolia.activity.MainActivity;
import com.selnolia.util.AlphaHand;

public class AppsGridItem extends  GridItem {

    private View mVLayout;
    /**
     * Overwritten by onLayout; the starting 1.4 applies only if focus arrives before the first
     * layout.
     */
    private float mScaleX = 1.4f;
    private float mScaleY = 1.4f;
    private static final int ANIMATION_TIME = 200;
    private Interpolator mInterpolator = new DecelerateInterpolator();
    private Drawable mBackDrawable;
    private Drawable mUnSelectDrawable;
    private Interpolator mScaleInterpolator = new Interpolator() {
        float omega = 1.6534698f;
        float scale = 1.0f / (float) Math.sin(omega);

        @Override
        public float getInterpolation(float input) {
            return scale * (float) Math.sin(omega * input);
        }
    };
    private SelnoliaScroller mSelnoliaScrollerX;
    private SelnoliaScroller mSelnoliaScrollerY;
    private AlphaHand mAlphaHandler;

    public AppsGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
         // Both scrollers start at scale 1.0 and share the decelerating interpolator, so each
         // animation slows near its target.
         mSelnoliaScrollerX = new SelnoliaScroller(context, 1.0f,1000,mInterpolator);
         mSelnoliaScrollerY = new SelnoliaScroller(context, 1.0f,1000,mInterpolator);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Pixels added to the longer side when focused, raised to 45 when the manager width is
        // 1920. Example: a 200x100 item at 1920 gives (200+45)/200 = 1.225 on both axes, so the
        // aspect ratio is kept; a square item takes the height branch.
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

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if(mVLayout==null){
            // The first child is cached on the first focus change; its background switches between
            // the two drawables given to initResources.
            mVLayout = getChildAt(0);
        }
        if(gainFocus){
            SelnoliaMoveViewManager.getInstance(mContext).setFocusDrawable(MainActivity.hintDrawable, "home");
            SelnoliaMoveViewManager.getInstance(mContext).setViewOut(81,91,"home");
            mVLayout.setBackgroundDrawable(mBackDrawable);
            // In touch mode the view scale is set straight to 1.0 and the scrollers are not
            // started, so only the non-touch path animates the enlargement.
            if(isInTouchMode()){
                resetScale(1.0f, 1.0f, mInterpolator);
                updateScale(mScaleX, mScaleY, ANIMATION_TIME);
                setScaleX(1.0f);
                setScaleY(1.0f);
            }else{
                resetScale(1.0f, 1.0f, mInterpolator);
                updateScale(mScaleX, mScaleY, ANIMATION_TIME);
                mSelnoliaScrollerX.scrollToTargetIndex(mScaleX,ANIMATION_TIME);
                mSelnoliaScrollerY.scrollToTargetIndex(mScaleY,ANIMATION_TIME);
            }
            requestLayout();
            // Pending alpha messages are cleared and the frame alpha set to 0 before the delayed
            // MSG_START, so the fade always starts from transparent and no earlier message fires
            // late.
            mAlphaHandler.removeAllMessages();
            SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(0,"home");
            mAlphaHandler.sendEmptyMessageDelayed(AlphaHand.MSG_START, 115);//延迟115毫秒发送透明度消息
        }else{
            mAlphaHandler.removeAllMessages();
            SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(0,"home");
            mVLayout.setBackgroundDrawable(mUnSelectDrawable);
            // Losing focus animates back to 1.0 over the same 200 ms instead of snapping.
            mSelnoliaScrollerX.scrollToTargetIndex(1.0f,ANIMATION_TIME);
            mSelnoliaScrollerY.scrollToTargetIndex(1.0f,ANIMATION_TIME);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public void removeHoldByUser(){
        updateScale(1.0f, 1.0f, ANIMATION_TIME);
        SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(0, "home");
        mSelnoliaScrollerX.scrollToTargetIndex(1.0f,ANIMATION_TIME);
        mSelnoliaScrollerY.scrollToTargetIndex(1.0f,ANIMATION_TIME);
        invalidate();
    }

    /**
     * Restores the focused look: in touch mode everything returns to 1.0, otherwise the scale
     * animates to the focused size and the alpha start is posted after 100 ms, without clearing
     * pending alpha messages first.
     */
    public void getHoldByUser(){
        resetScale(1.0f, 1.0f, mInterpolator);
        if(isInTouchMode()){
            updateScale(1.0f, 1.0f, ANIMATION_TIME);
            mSelnoliaScrollerX.scrollToTargetIndex(1.0f,ANIMATION_TIME);
            mSelnoliaScrollerY.scrollToTargetIndex(1.0f,ANIMATION_TIME);
        }else{
            updateScale(mScaleX, mScaleY,  ANIMATION_TIME);
            SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(0, "home");
            mAlphaHandler.sendEmptyMessageDelayed(AlphaHand.MSG_START, 100);
            mSelnoliaScrollerX.scrollToTargetIndex(mScaleX,ANIMATION_TIME);
            mSelnoliaScrollerY.scrollToTargetIndex(mScaleY,ANIMATION_TIME);
        }
        invalidate();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void computeScroll() {
        // Both scrollers advance on every call; while either still moves, their current values
        // become the scale and invalidate schedules the next frame, so the loop ends once both
        // report done.
        super.computeScroll();
        boolean movingX = mSelnoliaScrollerX.computeOffset();
        boolean movingY = mSelnoliaScrollerY.computeOffset();
        if (movingX || movingY) {
            float scaleX = mSelnoliaScrollerX.getCurrentIndex();
            float scaleY = mSelnoliaScrollerY.getCurrentIndex();
            setScaleX(scaleX);
            setScaleY(scaleY);
            invalidate();
        }
    }

    @Override
    public void requestMove(){
        // Moves the shared focus frame onto this view under the item's focus tag.
        SelnoliaMoveViewManager.getInstance(mContext).setToTarget(this,mFocusTag);
    }

    public void setAlphaHandler(AlphaHand alphaHand){
        mAlphaHandler = alphaHand;
    }
}
