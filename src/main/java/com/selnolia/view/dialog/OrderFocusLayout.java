/*
 * Layout that grows by a fixed number of pixels on its longer side when it gains focus and shrinks
 * back when it loses it. onLayout recomputes one uniform scale factor from the current size.
 * onFocusChanged aims the two scrollers at that factor or at 1.0, and computeScroll, run during
 * each draw, copies their current values into the view's scale until both finish. While the flag
 * set through setClosePipeLine is true, focus changes do nothing at all, including the inherited
 * handling.
 */
package com.selnolia.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.welritro.android.widget.R;
import com.welritro.android.widget.focusview.SelnoliaFocusLayout;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;
import com.welritro.android.widget.focusview.SelnoliaScroller;

@SuppressLint("NewApi")
public class OrderFocusLayout extends SelnoliaFocusLayout {

    private Interpolator mInterpolator = new DecelerateInterpolator();
    private SelnoliaScroller mSelnoliaScrollerX;
    private SelnoliaScroller mSelnoliaScrollerY;
    private static final int ANIMATION_TIME = 200;

    /**
     * Defaults that hold only until the first layout; onLayout replaces both with one computed
     * factor.
     */
    private float mScaleX = 1.1856436F;
    private float mScaleY = 1.1856436F;
    private boolean mClosePipeLine;
    private float mOutWidth = 40.0F;
    private float mOutHeight = 40.0F;

    public OrderFocusLayout(Context context) {
        super(context);
        init(context, null);
    }

    public OrderFocusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public OrderFocusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Both scrollers share one DecelerateInterpolator. The attributes are read only when inflated
     * from XML, so the one-argument constructor keeps the 40-pixel values.
     */
    private void init(Context context, AttributeSet attrs) {
        mSelnoliaScrollerX = new SelnoliaScroller(context, 1.0f, 1000,
                mInterpolator);
        mSelnoliaScrollerY = new SelnoliaScroller(context, 1.0f, 1000,
                mInterpolator);
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.OrderButton);
            mOutWidth = attributes.getDimensionPixelSize(0, (int) mOutWidth);
            mOutHeight = attributes.getDimensionPixelSize(1, (int) mOutWidth);
            attributes.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Grow the longer side by out pixels and use that factor on both axes, so the aspect ratio
        // stays. Example: 300x200 gives (300+50)/300 ≈ 1.167; when SelnoliaMoveViewManager.sWidth
        // is 1920, out becomes 75 and the factor 1.25. A square view takes the else branch.
        float out = 50.0F;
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
        // Returning before super skips the inherited focus handling as well as the scale
        // animation.
        if (mClosePipeLine) {
            return;
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (gainFocus) {
            // The inherited resetScale and updateScale receive the same target and duration as the
            // local scrollers.
            resetScale(1.0F, 1.0F, mInterpolator);
            updateScale(mScaleX, mScaleY, ANIMATION_TIME);
            mSelnoliaScrollerX.scrollToTargetIndex(mScaleX, ANIMATION_TIME);
            mSelnoliaScrollerY.scrollToTargetIndex(mScaleY, ANIMATION_TIME);
            SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(255,
                    "home");
            requestLayout();
        } else {
            // On loss only the local scrollers return to 1.0; nothing else is reset here.
            mSelnoliaScrollerX.scrollToTargetIndex(1.0F, ANIMATION_TIME);
            mSelnoliaScrollerY.scrollToTargetIndex(1.0F, ANIMATION_TIME);
        }
    }

    @Override
    public void requestMove() {
        SelnoliaMoveViewManager.getInstance(mContext).setToTarget(this,
                mFocusTag);
    }

    /**
     * Android calls computeScroll while drawing. Each pass advances both scrollers and, while
     * either is still running, sets their values as the scale and invalidates to get another pass,
     * so the animation stops once both report done.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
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
     * While true, onFocusChanged ignores every focus change.
     */
    public void setClosePipeLine(boolean b) {
        mClosePipeLine = b;
    }
}
