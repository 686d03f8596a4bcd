/*
 * Builds a full-size RelativeLayout overlay holding a SelnoliaMoveView and attaches it to the view
 * group supplied by a SelnoliaFocusInfo. The move view's drawable, out margin, alpha breathing and
 * duration are configured from that same info. Public methods either forward straight to the move
 * view, or first compute a target's position and size into a shared TargetPackage. After that
 * computation, setTo methods jump the highlight there and gotoTarget methods animate it, and both
 * adjust overlay visibility. If the computation rejects the target, nothing is moved.
 */
package com.welritro.android.widget.focusview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.welritro.android.widget.adapter.AdapterItem;

/***
 * Moves a focus highlight view over the focused target of a layout,
 * see SelnoliaFocusLayout.
 ***/

@SuppressLint("NewApi")
public class SelnoliaFocusAnimationAssist {
	private ViewGroup mViewGroup = null;
	private SelnoliaMoveView mMoveView = null;
	private Context mContext = null;
	/**
	 * One instance reused by every deal call. The same object is handed to the move view each
	 * time, and its fields are overwritten by the next calculation.
	 */
	TargetPackage mPackage = new TargetPackage();

	public SelnoliaFocusAnimationAssist(Context context, SelnoliaFocusInfo boxFocusInfo) {
		mContext = context;
		initFocusView(boxFocusInfo);
	}

	private void initFocusView(SelnoliaFocusInfo boxFocusInfo) {
		ViewGroup attachParentGroup = boxFocusInfo.getViewGroup();
		// The overlay and move view fill the attaching group and are non-focusable, so focus
		// search never lands on them.
		mViewGroup = new RelativeLayout(mContext);
		mViewGroup.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		mViewGroup.setFocusable(false);

		mMoveView = new SelnoliaMoveView(mContext);
		mMoveView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		mMoveView.setFocusable(false);
		mViewGroup.addView(mMoveView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// Added as the group's last child, so by default it draws above the group's earlier
		// children.
		attachParentGroup.addView(mViewGroup,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mMoveView.changeFocusDrawable(boxFocusInfo.getDrawable());
		mMoveView.setViewOut(boxFocusInfo.getOutWidth(), boxFocusInfo.getOutHeight());
		mMoveView.setAlphaAnimationEnable(boxFocusInfo.isAlpha());
		mMoveView.setDuration(boxFocusInfo.getDuration());
	}

	/**
	 * @param offsetX
	 *            只能设置正数 用于设置FocusView 增大的位置
	 * 
	 */
	public void setViewOut(float offsetX, float offsetY) {
		mMoveView.setViewOut(offsetX, offsetY);
	}

	/**
	 * @param offsetX
	 *            用于设置FocusView 增大或者减小的位置
	 * 
	 */
	public void setViewOffset(float offsetX, float offsetY) {
		mMoveView.setViewOffset(offsetX, offsetY);
	}

	/**
	 * @param offsetX
	 *            只能设置正数 用于设置FocusView 增大的位置
	 * 
	 */
	public void goViewOut(float offsetX, float offsetY) {
		mMoveView.goViewOut(offsetX, offsetY);
	}

	/**
	 * @param offsetX
	 *            用于设置FocusView 增大或者减小的位置
	 * 
	 */
	public void goViewOffset(float offsetX, float offsetY) {
		mMoveView.goViewOffset(offsetX, offsetY);
	}

	public void goAlphaTarget(float alpha){
		mMoveView.goAlphaTarget(alpha);
	}
	public void setAlphaTarget(int alphaTarget) {
		mMoveView.setAlphaTarget(alphaTarget);
	}

	public void setVisibility() {
		mViewGroup.setVisibility(View.VISIBLE);
	}

	public void setGONE() {
		// INVISIBLE keeps the overlay's full-size layout, while only hiding its drawing.
		mViewGroup.setVisibility(View.INVISIBLE);
	}

	public void changeFocusDrawable(Drawable drawable) {
		mMoveView.changeFocusDrawable(drawable);
	}

	private TargetPackage deal(View target, int width, int height) {
		// Returns the shared package, or null when caculate rejects the target.
		return mPackage.caculate(target, width, height) ? mPackage : null;
	}

	private TargetPackage dealRealPosition(View target, int width, int height) {
		return mPackage.caculateRealPosition(target, width, height) ? mPackage : null;
	}

	public void setToTargetByUser(View target, int width, int height) {
		TargetPackage targetPackage = deal(target, width, height);
		if (targetPackage != null) {
			mMoveView.setTOByUser(targetPackage);
		}
	}

	public void setToTarget(View target) {
		// MATCH_PARENT acts as a marker telling caculate to take the view's current width and
		// height.
		TargetPackage targetPackage = deal(target, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (targetPackage != null) {
			mMoveView.setTO(targetPackage);
			// A rejected target leaves both the highlight position and the overlay visibility
			// unchanged.
			mViewGroup.setVisibility(View.VISIBLE);
		}
	}

	/**过滤ListView，GridView 等控件 零头，获得它的真实位置
	 * @param target
	 */
	public void setToTargetByRealPosition(View target) {
		TargetPackage targetPackage = dealRealPosition(target, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (targetPackage != null) {
			mMoveView.setTO(targetPackage);
			mViewGroup.setVisibility(View.VISIBLE);
		}
	}

	public void gotoTarget(View target) {
		TargetPackage targetPackage = deal(target, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (targetPackage != null) {
			// Shows the overlay before starting the animated move, so the glide is visible.
			if (mViewGroup.getVisibility() != View.VISIBLE) {
				mViewGroup.setVisibility(View.VISIBLE);
			}
			mMoveView.goTO(targetPackage);
		}
	}

	public void setToTarget(View target, boolean hideFocusViewInTouchMode) {
		TargetPackage targetPackage = deal(target, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (targetPackage != null) {
			mMoveView.setTO(targetPackage);
			// In touch mode with hiding requested, the position is still updated and only the
			// overlay is hidden.
			if (hideFocusViewInTouchMode && target.isInTouchMode()) {
				mViewGroup.setVisibility(View.INVISIBLE);
			} else {
				mViewGroup.setVisibility(View.VISIBLE);
			}
		}
	}

	public void gotoTarget(View target, boolean hideFocusViewInTouchMode) {
		TargetPackage targetPackage = deal(target, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (targetPackage != null) {
			mMoveView.goTO(targetPackage);
			if (hideFocusViewInTouchMode && target.isInTouchMode()) {
				mViewGroup.setVisibility(View.INVISIBLE);
			} else {
				mViewGroup.setVisibility(View.VISIBLE);
			}
		}
	}

	public void updateScale(float defaultScaleX, float defaultScaleY, int duration) {
		mMoveView.updateScale(defaultScaleX, defaultScaleY, duration);
	}

	public void resetScale(float defaultScaleX, float defaultScaleY, Interpolator interpolator) {
		mMoveView.resetScale(defaultScaleX, defaultScaleY, interpolator);
	}

	/**
	 * Holds the target and its left, top, width and height, with coordinates taken from an
	 * AdapterItem focus position or from getGlobalVisibleRect.
	 */
	class TargetPackage {
		View mTarget;
		int mWidth, mHeight;
		int mLeft, mTop;

		private Rect mGlobalRect = new Rect();

		public boolean caculate(View view, int width, int height) {
			mTarget = view;
			// An AdapterItem supplies its own focus position. PageItem, for example, adds parent
			// offsets and subtracts its focus-move shift. A 0,0 result falls back to the visible
			// rect below.
			if(mTarget instanceof AdapterItem){
				AdapterItem item = (AdapterItem)mTarget;
				mLeft = (int) item.getFocusLeftPosition();
				mTop = (int) item.getFocusTopPosition();
				
				if(mLeft == 0 && mTop ==0){
					mTarget.getGlobalVisibleRect(mGlobalRect);
					mLeft = mGlobalRect.left;
					mTop = mGlobalRect.top;
				}
			}else{
				mTarget.getGlobalVisibleRect(mGlobalRect);
				mLeft = mGlobalRect.left;
				mTop = mGlobalRect.top;
			}

			// Any value other than MATCH_PARENT is used as given. Example: passing 300 makes
			// mWidth 300 whatever the view's size.
			if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
				mWidth = view.getWidth();
			} else {
				mWidth = width;
			}

			if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
				mHeight = view.getHeight();
			} else {
				mHeight = height;
			}
			// Both checks always run, so a target failing both logs two errors.
			boolean isSuccess = true;
			// Only both being zero fails: a 0 by 40 target passes.
			if (mWidth == 0 && mHeight == 0) {
				isSuccess = false;
				Log.e("AndroidRuntime", "the width and height of the target view [" + view.getClass().getSimpleName() + "] is [0 ,0] ");
			}
			// Only a 0,0 corner fails, as for the unset focus position above.
			if (mLeft == 0 && mTop == 0) {
				isSuccess = false;
				Log.e("AndroidRuntime", "the left and top of the target view [" + view.getClass().getSimpleName() + "] is [0 ,0] ");
			}
			return isSuccess;
		}
		/**
		 * Unlike caculate, always takes left and top from getGlobalVisibleRect, ignoring any
		 * AdapterItem focus position. The size handling and both zero checks match caculate.
		 */
		public boolean caculateRealPosition(View view, int width, int height) {
			mTarget = view;
			mTarget.getGlobalVisibleRect(mGlobalRect);
			mLeft = mGlobalRect.left;
			mTop = mGlobalRect.top;
			if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
				mWidth = view.getWidth();
			} else {
				mWidth = width;
			}

			if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
				mHeight = view.getHeight();
			} else {
				mHeight = height;
			}
			boolean isSuccess = true;
			if (mWidth == 0 && mHeight == 0) {
				isSuccess = false;
				Log.e("AndroidRuntime", "the width and height of the target view [" + view.getClass().getSimpleName() + "] is [0 ,0] ");
			}
			if (mLeft == 0 && mTop == 0) {
				isSuccess = false;
				Log.e("AndroidRuntime", "the left and top of the target view [" + view.getClass().getSimpleName() + "] is [0 ,0] ");
			}
			return isSuccess;
		}
	}

}
