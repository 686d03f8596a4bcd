/*
 * Grid cell that, when focused with a listener attached, lifts its icon, scales up, sets the
 * shared move-view manager's focus drawable and alpha, and reveals its title after the scale
 * animation. Three timed paths carry this: the local scrollers applied in computeScroll, an
 * AlphaHand message started shortly after focus, and mTitleHandler's delayed title reveal.
 * setAlphaHandler must be called first for this behaviour; without a listener, focus changes go
 * straight to the superclass. getHoldByUser and removeHoldByUser repeat the scale-up and
 * scale-down outside of focus events.
 */
package com.selnolia.view.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.welritro.android.widget.extendgridview.GridItem;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;
import com.welritro.android.widget.focusview.SelnoliaScroller;
import com.selnolia.activity.MainActivity;
import com.selnolia.custom.animation.ZAnimation;
import com.selnolia.util.AlphaHand;
import com.selnolia.view.adapter.CoverExtendGridAdapter;
import com.selnolia.ziui5.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShoutsGridItem extends GridItem {

    private final float SCALE_X = 1.45F;
    private final float SCALE_Y = 1.45F;
    /**
     * Defaults that onLayout replaces with a size-derived factor.
     */
    private float mScaleX = 1.4f;
    private float mScaleY = 1.4f;

    private Drawable mUnSelectDrawable;
    private Drawable mBackDrawable;
    private View mIconLayout;
    private View mVLayout;
    private Interpolator mInterpolator = new DecelerateInterpolator();
    private SelnoliaScroller mSelnoliaScrollerX;
    private SelnoliaScroller mSelnoliaScrollerY;
    private static final int ANIMATION_TIME = 200;

    /**
     * Set together with the listener and index in setAlphaHandler. The listener branch of
     * onFocusChanged dereferences it, so it must be non-null whenever a listener is set.
     */
    private AlphaHand mHandler;
    private boolean mAddIconFlag = true;
    private static boolean mFlagDialog = false;

    private Handler mTitleHandler = null;

    private ZAnimation mIconAnimation = null;
    private ZAnimation mTitleAnimation = null;

    private CoverExtendGridAdapter.onSelnoliaItemFocusListener mOnSelnoliaItemFocusListener = null;
    private int index = 0;

    public ShoutsGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelnoliaScrollerX = new SelnoliaScroller(context, 1.0f, 1000, mInterpolator);
        mSelnoliaScrollerY = new SelnoliaScroller(context, 1.0f, 1000, mInterpolator);
        mIconAnimation = new ZAnimation();
        mTitleAnimation = new ZAnimation();

        // The no-argument Handler binds to the looper of the constructing thread, so title changes
        // run on that thread.
        mTitleHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The views are looked up in onFocusChanged, so a message that arrives before that
                // lookup does nothing.
                if (mVLayout == null || mIconLayout == null) {
                    return;
                }

                // msg.obj carries the boxed focus flag put there by obtainMessage(0, gainFocus) in
                // onFocusChanged.
                boolean gainFocus = (boolean) msg.obj;
                if (gainFocus) {
                    // Skipping a title that is already shown keeps a repeated message from
                    // restarting the slide-in.
                    if (!mVLayout.isShown()) {
                        mVLayout.setVisibility(View.VISIBLE);
                        mTitleAnimation
                                .translationY(1.5F, 0.0F)
                                .perform(
                                        mVLayout,
                                        null, 100L);
                    }

                } else {
                    if (!mVLayout.isShown()) {
                    }
                }
            }
        };
    }


    public void initResources(Drawable drawable, Drawable unSelectDrawable) {
        mBackDrawable = drawable;
        mUnSelectDrawable = unSelectDrawable;
    }

    /**
     * index is handed back unchanged to the listener's onFocusView on every focus change.
     */
    public void setAlphaHandler(AlphaHand handler, int index, CoverExtendGridAdapter.onSelnoliaItemFocusListener listener) {
        mHandler = handler;
        this.index = index;
        mOnSelnoliaItemFocusListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 40-pixel margin on the longer side: a 160x160 cell takes the else branch, giving
        // (160+40)/160 = 1.25; with SelnoliaMoveViewManager.sWidth at 1920 the margin is 60 and
        // the factor 1.375.
        float out = 40.0F;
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
        if (mOnSelnoliaItemFocusListener == null) {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        } else {
            // The child views are found once, on the first focus change, and then cached.
            if (null == mVLayout) {
                mVLayout = findViewById(R.id.txt_bottom_gridapp_name);
            }
            if (null == mIconLayout) {
                mIconLayout = findViewById(R.id.img_bottom_app_logo);
            }
            // Pending alpha and title messages are dropped first, so after a quick focus move an
            // earlier gain cannot reveal the title. removeMessages(0) matches the what value used
            // when posting.
            mHandler.removeAllMessages();
            mTitleHandler.removeMessages(0);
            if (gainFocus) {
                // The icon is lifted 15 pixels while focused and put back at 0 on loss.
                mIconLayout.setTranslationY(-15F);
                SelnoliaMoveViewManager.getInstance(mContext).setViewOut(
                        91.0F,
                        90.0F,
                        "home");
                SelnoliaMoveViewManager.getInstance(mContext).setFocusDrawable(MainActivity.hintDrawable, "home");
                resetScale(1.0F, 1.0F, mInterpolator);
                updateScale(mScaleX, mScaleY, ANIMATION_TIME);
                mSelnoliaScrollerX.scrollToTargetIndex(mScaleX, ANIMATION_TIME);
                mSelnoliaScrollerY.scrollToTargetIndex(mScaleY, ANIMATION_TIME);
                requestLayout();
                SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(0,
                        "home");
                // Alpha work begins 110 ms after the gain, before the 200 ms scale-up ends.
                mHandler.sendEmptyMessageDelayed(AlphaHand.MSG_START, 110L);
                // The delay equals the scale animation, so the title appears as the scale-up ends.
                mTitleHandler.sendMessageDelayed(mTitleHandler.obtainMessage(0, gainFocus), ANIMATION_TIME);
            } else {
                mIconLayout.setTranslationY(0.0F);
                // The title hides at once on loss, while the scale still shrinks over
                // ANIMATION_TIME.
                mVLayout.setVisibility(GONE);
                mSelnoliaScrollerX.scrollToTargetIndex(1.0F, ANIMATION_TIME);
                mSelnoliaScrollerY.scrollToTargetIndex(1.0F, ANIMATION_TIME);
            }
            // The listener runs before the superclass sees the change.
            mOnSelnoliaItemFocusListener.onFocusView(this, index, gainFocus);
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }
    }

    /**
     * Returns the cell to its unscaled state outside a focus event. Like the loss branch, but it
     * also sets the manager's alpha target to 0 and leaves the icon and title as they are.
     */
    public void removeHoldByUser() {
        resetScale(1.0F, 1.0F, mInterpolator);
        updateScale(1.0F, 1.0F, ANIMATION_TIME);
        SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(0,
                "home");
        mSelnoliaScrollerX.scrollToTargetIndex(1.0F, ANIMATION_TIME);
        mSelnoliaScrollerY.scrollToTargetIndex(1.0F, ANIMATION_TIME);
        invalidate();
    }

    public void getHoldByUser() {
        resetScale(1.0F, 1.0F, mInterpolator);
        // In touch mode the cell stays at 1.0. Otherwise it grows to the layout factor and starts
        // the alpha message after 100 ms, without the title reveal or icon lift of onFocusChanged.
        if (isInTouchMode()) {
            updateScale(1.0F, 1.0F, ANIMATION_TIME);
            mSelnoliaScrollerX.scrollToTargetIndex(1.0F, ANIMATION_TIME);
            mSelnoliaScrollerY.scrollToTargetIndex(1.0F, ANIMATION_TIME);
        } else {
            updateScale(mScaleX, mScaleY, ANIMATION_TIME);
            SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(0,
                    "home");
            mHandler.sendEmptyMessageDelayed(AlphaHand.MSG_START, 100L);
            mSelnoliaScrollerX.scrollToTargetIndex(mScaleX, ANIMATION_TIME);
            mSelnoliaScrollerY.scrollToTargetIndex(mScaleY, ANIMATION_TIME);
        }

        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Runs during each draw; invalidating only while a scroller still moves ends the redraw
        // loop once both have reached their target.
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
     * Hands this view and its inherited mFocusTag to the shared manager as the target.
     */
    @Override
    public void requestMove() {
        SelnoliaMoveViewManager.getInstance(mContext).setToTarget(this,
                mFocusTag);
    }

    public void setAddIconFlag(boolean addIconFlag) {
        this.mAddIconFlag = addIconFlag;
    }


}
