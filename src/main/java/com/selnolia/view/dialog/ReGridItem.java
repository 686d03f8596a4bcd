/*
 * Relative layout item that animates its scale between 1.0 and a size-derived factor, driven by
 * explicit onFocus calls rather than by Android focus changes, whose override only forwards to
 * super. onLayout recomputes the factor, onFocus aims the two scrollers at it or at 1.0, and
 * computeScroll applies the scrollers' values on each draw until both finish.
 */
package com.selnolia.view.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;
import com.welritro.android.widget.focusview.SelnoliaScroller;
import com.selnolia.custom.log.MyLog;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ReGridItem extends RelativeLayout {

    /**
     * Initial factor, replaced as soon as the first layout runs.
     */
    private float mScaleX = 1.4f;
    private float mScaleY = 1.4f;

    private Interpolator mInterpolator = new DecelerateInterpolator();
    private SelnoliaScroller mSelnoliaScrollerX;
    private SelnoliaScroller mSelnoliaScrollerY;
    private static final int ANIMATION_TIME = 200;

    public ReGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelnoliaScrollerX = new SelnoliaScroller(context, 1.0f, 1000, mInterpolator);
        mSelnoliaScrollerY = new SelnoliaScroller(context, 1.0f, 1000, mInterpolator);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Same rule as the other focus items with a 30-pixel margin: a 200x100 item becomes
        // (200+30)/200 = 1.15, or 1.225 with the 45-pixel margin used when
        // SelnoliaMoveViewManager.sWidth is 1920.
        float out = 30.0F;
        if (SelnoliaMoveViewManager.sWidth == 1920) {
            out *= 1.5f;
        }
        if (getWidth() > getHeight()) {
            mScaleX = (getWidth() + out) / getWidth();
            mScaleY = mScaleX;
        } else {
            mScaleY = (getHeight() + out) / getHeight();
            mScaleX = mScaleY;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Both scrollers advance on every draw; invalidate keeps the draws coming only while one
        // still moves.
        boolean continueFlingX = mSelnoliaScrollerX.computeOffset();
        boolean continueFlingY = mSelnoliaScrollerY.computeOffset();
        if (continueFlingX || continueFlingY) {
            float scaleX = mSelnoliaScrollerX.getCurrentIndex();
            float scaleY = mSelnoliaScrollerY.getCurrentIndex();

            setScaleX(scaleX);
            setScaleY(scaleY);
            invalidate();
        }
    }

    /**
     * Callers decide focus here. The target is mScaleX/mScaleY from the latest layout, so a call
     * before the first layout animates to 1.4.
     */
    public void onFocus(boolean gainFocus) {
        MyLog.v("re   onFocusChanged = " + gainFocus);
        if (gainFocus) {
            mSelnoliaScrollerX.scrollToTargetIndex(mScaleX, ANIMATION_TIME);
            mSelnoliaScrollerY.scrollToTargetIndex(mScaleY, ANIMATION_TIME);
            requestLayout();
        } else {
            mSelnoliaScrollerX.scrollToTargetIndex(1.0F, ANIMATION_TIME);
            mSelnoliaScrollerY.scrollToTargetIndex(1.0F, ANIMATION_TIME);
        }
    }
}
