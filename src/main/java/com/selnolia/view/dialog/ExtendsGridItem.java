/*
 * A grid item that enlarges itself when it gains focus and shrinks back when it loses focus.
 * onLayout derives a scale that adds 50 pixels to the longer side. onFocusChanged starts two
 * scrollers toward that scale and has the shared move-view manager style the focus frame, and
 * computeScroll copies the scrollers' current values into the view's scale on each frame.
 * setAlphaHandler must be called before the item first gains focus.
 */
package com.selnolia.view.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.welritro.android.widget.extendgridview.GridItem;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;
import com.welritro.android.widget.focusview.SelnoliaScroller;
import com.selnolia.activity.MainActivity;
import com.selnolia.util.AlphaHand;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
// 主程序的item
public class ExtendsGridItem extends GridItem {

	/**
	 * 放大比例
	 */
	private final float SCALE_X = 1.2f;
	private final float SCALE_Y = 1.2f;
	private float mScaleX = 1.35f;
	private float mScaleY = 1.05f;

	private Interpolator mInterpolator;
	private Interpolator mScaleInterpolator;
	private SelnoliaScroller mSelnoliaScrollerX, mSelnoliaScrollerY;

	private AlphaHand mAlphaHandler;

	public ExtendsGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInterpolator = new DecelerateInterpolator();
		// At y = 1 this returns amplitude * sin(phase) = 1, so the curve always ends exactly at
		// full value.
		mScaleInterpolator = new Interpolator() {
			float phase = 1.6534698f;
			float amplitude = 1.0f / (float) Math.sin(phase);

			@Override
			public float getInterpolation(float y) {
				return amplitude * (float) Math.sin(phase * y);
			}
		};

		mSelnoliaScrollerX = new SelnoliaScroller(context, 1.0f, 1000.0f,
				mInterpolator);
		mSelnoliaScrollerY = new SelnoliaScroller(context, 1.0f, 1000.0f,
				mInterpolator);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Example: a 200 x 100 item gets (200 + 50) / 200 = 1.25 on both axes, so the enlargement
		// stays uniform; a square item takes the height branch.
		if (getWidth() > getHeight()) {
			mScaleX = (getWidth() + 50.0f) / getWidth();
			mScaleY = mScaleX;
		} else {
			mScaleY = (getHeight() + 50.0f) / getHeight();
			mScaleX = mScaleY;
		}
	}

	/**
	 * 当选中的时候去伸缩
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		if (gainFocus) {
			SelnoliaMoveViewManager.getInstance(mContext).setViewOut(86.f, 96.f,
					"home");

			SelnoliaMoveViewManager.getInstance(mContext)
					.setFocusDrawable(MainActivity.hintDrawable, "home");

			// In touch mode the scrollers are not started and the scale is pinned back to 1.0, so
			// only the key-driven path animates the enlargement.
			if (isInTouchMode()) {
				resetScale(1.0f, 1.0f, mScaleInterpolator);
				updateScale(mScaleX, mScaleY, 200);
				setScaleX(1.0f);
				setScaleY(1.0f);

			} else {
				resetScale(1.0f, 1.0f, mScaleInterpolator);
				updateScale(mScaleX, mScaleY, 200);
				mSelnoliaScrollerX.scrollToTargetIndex(mScaleX, 200);
				mSelnoliaScrollerY.scrollToTargetIndex(mScaleY, 200);
			}
			// Pending alpha messages are removed first so that quick focus changes don't queue
			// several starts; one start is then posted with a delay of 130.
			mAlphaHandler.removeAllMessages();
			mAlphaHandler.sendEmptyMessageDelayed(AlphaHand.MSG_START, 130);
			SelnoliaMoveViewManager.getInstance(mContext).setAlphaTarget(0,
					"home");
			invalidate();
		} else {
			// Losing focus runs both scrollers back to 1.0, and computeScroll applies the values
			// as they change.
			mSelnoliaScrollerX.scrollToTargetIndex(1.0f, 200);
			mSelnoliaScrollerY.scrollToTargetIndex(1.0f, 200);
			invalidate();
		}

		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

	}

	@SuppressLint("NewApi")
	@Override
	public void computeScroll() {
		super.computeScroll();
		boolean moveX = mSelnoliaScrollerX.computeOffset();// 返回是否是在运动
		boolean moveY = mSelnoliaScrollerY.computeOffset();// 返回是否是在运动
		// Calling invalidate keeps redraws coming, so computeScroll runs again until both
		// scrollers stop.
		if (moveX || moveY) {
			float curValueX = mSelnoliaScrollerX.getCurrentIndex();
			float curValueY = mSelnoliaScrollerY.getCurrentIndex();
			setScaleX(curValueX);
			setScaleY(curValueY);
			invalidate();
		}
	}

	@Override
	public void requestMove() {
		// Moves the shared focus frame onto this item under the inherited focus tag.
		SelnoliaMoveViewManager.getInstance(mContext).setToTarget(this, mFocusTag);
	}

	public void setAlphaHandler(AlphaHand handler) {
		mAlphaHandler = handler;
	}
}
