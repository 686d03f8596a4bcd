/*
 * Animates a grid item's scale when it gains or loses focus and when it is held or released, and
 * notifies a shared move-view manager. onLayout picks one scale factor that grows the item's
 * longer side by a fixed number of pixels. Focus and hold handlers send two scrollers, one per
 * axis, toward that factor or back to 1. computeScroll reads the scrollers each frame and applies
 * their values through setScaleX and setScaleY.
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
import com.selnolia.util.AlphaHand;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainsGridItem extends GridItem {
    /**
     * Duration passed to every scrollToTargetIndex call in this class.
     */
    private static final int ANIMATION_TIME = 180;
    private Drawable mBackDrawable,mUnSelectDrawable;

    private boolean mAddIconFlag;
    private AlphaHand mAlphaHandler;

    private View mVLayout;

    private static boolean mFlagDialog;

    /**
     * One scroller per axis; their current values become the view's X and Y scale in
     * computeScroll.
     */
    private SelnoliaScroller mSelnoliaScrollerX, mSelnoliaScrollerY;
    private Interpolator mInterpolator;
    private Interpolator mScaleInterpolator;
    private final float SCALE_X = 1.45f;
    private final float SCALE_Y = 1.45f;
    /**
     * These defaults apply only until the first onLayout replaces them.
     */
    private float mScaleX = 1.4f;
    private float mScaleY = 1.4f;

    public MainsGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInterpolator = new DecelerateInterpolator();
        // Sine-based curve scaled by amplitude = 1/sin(phase), so input 1 maps exactly to 1.
        // Because phase is a little above pi/2, the curve peaks slightly above 1 just before the end
        // and then settles back, giving a small overshoot.
        mScaleInterpolator = new Interpolator() {
            float phase = 1.6534698f;
            float amplitude = 1 / (float) Math.sin(phase);

            @Override
            public float getInterpolation(float input) {
                return amplitude * (float) Math.sin(phase * input);
            }
        };
        // Both scrollers get identical settings, so X and Y advance in step.
        mSelnoliaScrollerX = new SelnoliaScroller(context, 1f, 1000, mInterpolator);
        mSelnoliaScrollerY = new SelnoliaScroller(context, 1f, 1000, mInterpolator);
    }

    public void initResources(Drawable back, Drawable unSelect) {
        mBackDrawable = back;
        mUnSelectDrawable = unSelect;
    }

    public void setAlphaHandler(AlphaHand handler) {
        mAlphaHandler = handler;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Extra pixels added to the longer side: 50, or 75 when the manager's width is 1920.
        float wh = 50;
        if (SelnoliaMoveViewManager.sWidth == 1920){
            wh = wh * 1.5f;
        }
        // Both axes get the factor computed from the longer side, so the aspect ratio is kept. For
        // example, a 300x200 item with wh 50 gets (300+50)/300 ≈ 1.167, or 375/300 = 1.25 when wh
        // is 75.
        if (getWidth() > getHeight()){
            mScaleX = (getWidth() + wh) / getWidth();
            mScaleY = mScaleX;
        }else {
            mScaleY = (getHeight() + wh) / getHeight();
            mScaleX = mScaleY;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus) {
            mSelnoliaScrollerX.scrollToTargetIndex(mScaleX, ANIMATION_TIME);
            mSelnoliaScrollerY.scrollToTargetIndex(mScaleY, ANIMATION_TIME);
            // Layout is requested only on gaining focus.
            requestLayout();
        } else {
            mSelnoliaScrollerX.scrollToTargetIndex(1f, ANIMATION_TIME);
            mSelnoliaScrollerY.scrollToTargetIndex(1f, ANIMATION_TIME);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Sends scale back to 1 and sets the manager's "home" alpha target to 0.
     */
    public void removeHoldByUser() {
        resetScale(1f, 1f, mInterpolator);
        updateScale(1f, 1f, 200);
        SelnoliaMoveViewManager.getInstance(mContext)
                .setAlphaTarget(0, "home");
        mSelnoliaScrollerX.scrollToTargetIndex(1f, ANIMATION_TIME);
        mSelnoliaScrollerY.scrollToTargetIndex(1f, ANIMATION_TIME);
        invalidate();
    }

	public void getHoldByUser() {
        resetScale(1f, 1f, mInterpolator);
        // In touch mode the held item stays at scale 1. Otherwise it grows to the focus factor and
        // starts the alpha handler after 100.
        if (isInTouchMode()) {
            updateScale(1f, 1f, 200);
            mSelnoliaScrollerX.scrollToTargetIndex(1f, ANIMATION_TIME);
            mSelnoliaScrollerY.scrollToTargetIndex(1f, ANIMATION_TIME);
        } else {
            updateScale(mScaleX, mScaleY, 200);
            SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(
                    0, "home");
            // mAlphaHandler must be set through setAlphaHandler before this runs in non-touch mode.
            mAlphaHandler.sendEmptyMessageDelayed(AlphaHand.MSG_START, 100);
            mSelnoliaScrollerX.scrollToTargetIndex(mScaleX, ANIMATION_TIME);
            mSelnoliaScrollerY.scrollToTargetIndex(mScaleY, ANIMATION_TIME);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Both offsets are computed before the check, so a short-circuiting || cannot skip
        // advancing the Y scroller.
        boolean needInvalidateX = mSelnoliaScrollerX.computeOffset();
        boolean needInvalidateY = mSelnoliaScrollerY.computeOffset();
        if (needInvalidateX || needInvalidateY) {
            float currX = mSelnoliaScrollerX.getCurrentIndex();
            float currY = mSelnoliaScrollerY.getCurrentIndex();
            setScaleX(currX);
            setScaleY(currY);
            // Invalidating schedules another computeScroll, which repeats frame by frame until
            // neither scroller reports a change.
            invalidate();
        }
    }

    @Override
    public void requestMove() {
        // Hands this view and its focus tag to the shared manager instance.
        SelnoliaMoveViewManager.getInstance(mContext).setToTarget(this, mFocusTag);
    }

    public void setAddIconFlag(boolean flag) {
        mAddIconFlag = flag;
    }
}
