package com.welritro.android.widget.extendgridview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welritro.android.widget.adapter.AdapterItem;
import com.welritro.android.widget.focusview.SelnoliaFocusLayout;
import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter item that routes focus requests to its nested SelnoliaFocusLayout children, or to itself
 * when it has none.
 */
@SuppressLint("NewApi")
public class GridItem extends AdapterItem {
	
	private OnWidgetItemFocusListener mOnWidgetItemFocusListener;
	
	private List<SelnoliaFocusLayout> mViews = new ArrayList<SelnoliaFocusLayout>();
	Rect mFocusPointF = new Rect();
	
	public GridItem(Context context,AttributeSet attrs) {
		super(context,attrs);

	}
	public void setOnWidgetFocusListener(OnWidgetItemFocusListener l){
		mOnWidgetItemFocusListener = l;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// Repositioning happens only on gaining focus, and only when the listener reports a
		// different focus view.
		if(gainFocus){
			if(mOnWidgetItemFocusListener != null){
				if(mOnWidgetItemFocusListener.isTheDifferentFocusView(this)){
					mOnWidgetItemFocusListener.onChangeToPositionWhenFocus(this);
				}
			}
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Children are collected once, so later layout changes do not refresh the list or their
		// scroll bounds; an item with no SelnoliaFocusLayout rescans on every layout.
		if(mViews.size() == 0){
			getGlobalVisibleRect(mFocusPointF);
			float l2 = mFocusPointF.left;
			float t2 = mFocusPointF.top;
			collectChild(this);
		}
	}
	
	/**
	 * Recursion stops at each SelnoliaFocusLayout, so layouts nested inside one are not collected;
	 * non-group views are skipped.
	 */
	private void collectChild(ViewGroup gridItem) {
		int n = gridItem.getChildCount();
		for(int i = 0 ; i < n ; i++){
			View view = gridItem.getChildAt(i);
			if (view instanceof ViewGroup) {
				if(view instanceof SelnoliaFocusLayout){
					SelnoliaFocusLayout zf= (SelnoliaFocusLayout)view;
					zf.setScrollGroup(this);
					// Bounds are this item's global left shifted by the child's edges within its
					// parent.
					zf.setScrollLeft(mFocusPointF.left + zf.getLeft());
					zf.setScrollRight(mFocusPointF.left + zf.getRight());
					mViews.add(zf);
				}else{
					collectChild((ViewGroup)view);
				}
			}
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
	
	@Override
	public float getFocusLeftPosition() {
		return getAllParentLeft() - getXForFocusMove();
	}
	
	@Override
	public float getFocusTopPosition() {
		return getAllParentTop() - getYForFocusMove();
	}
	
	public interface OnWidgetItemFocusListener{
		/**
		 * change the focus position
		 * @param focusView
		 */
		void onChangeToPositionWhenFocus(GridItem focusView);
		/**
		 * is the focus the different
		 * @param focusView
		 */
		boolean isTheDifferentFocusView(GridItem focusView);
		
		GridItem getFocusView();
		
		/**
		 * recover the focus to preset state
		 * @param focusView
		 */
		void reSetFocusView(GridItem focusView);
		
	}
	
	
	/**
	 * request the child view to go to the target state
	 * @param mHideFocusViewInTouchMode
	 * @param mNextFocusView
	 */
	public SelnoliaFocusLayout requestChildGoToTarget(boolean mHideFocusViewInTouchMode, SelnoliaFocusLayout mNextFocusView){
		// Returns null when children exist but no target is given.
		SelnoliaFocusLayout mFocus;
		if(mViews.size() == 0){
			//this GridItem is the meaning item and is not include any any SelnoliaFocusLayout. 
			this.requestGoToTarget(mHideFocusViewInTouchMode);
			this.requestFocus();
			mFocus = this;
		}else if(mNextFocusView != null){
			mNextFocusView.requestGoToTarget(mHideFocusViewInTouchMode);
			mNextFocusView.requestFocus();
			mFocus = mNextFocusView;
		}else{
			mFocus = null;
		}
		return mFocus;
	}
	
	public SelnoliaFocusLayout requestChildSetToTarget(boolean mHideFocusViewInTouchMode, SelnoliaFocusLayout mNextFocusView){
		SelnoliaFocusLayout mFocus;
		if(mViews.size() == 0){
			//this GridItem is the meaning item and is not include any any SelnoliaFocusLayout. 
			this.requestSetToTarget(mHideFocusViewInTouchMode);
			this.requestFocus();
			mFocus = this;
		}else if(mNextFocusView != null){
			mNextFocusView.requestSetToTarget(mHideFocusViewInTouchMode);
			mNextFocusView.requestFocus();
			mFocus = mNextFocusView;
		}else{
			mFocus = null;
		}
		return mFocus;
	}
	
	public SelnoliaFocusLayout firstRequestSetToTarget(boolean mHideFocusViewInTouchMode, SelnoliaFocusLayout layout){
		SelnoliaFocusLayout mFocus;
		if(mViews.size() == 0){
			//this GridItem is the meaning item and is not include any any SelnoliaFocusLayout. 
			this.setFocusableInTouchMode(true);
			this.requestFocus();
			this.requestSetToTarget(mHideFocusViewInTouchMode);
			this.setFocusableInTouchMode(false);
			mFocus = this;
		}else{
			// The first child found in depth-first order.
			mFocus = mViews.get(0);
			mFocus.setFocusableInTouchMode(true);
			mFocus.requestFocus();
			mFocus.requestSetToTarget(mHideFocusViewInTouchMode);
			mFocus.setFocusableInTouchMode(false);
		}
		return mFocus;
	}
	
	public SelnoliaFocusLayout firstRequestGoToTarget(boolean mHideFocusViewInTouchMode,Object currentFocus){
		SelnoliaFocusLayout mFocus;
		if(mViews.size() == 0){
			//this GridItem is the meaning item and is not include any any SelnoliaFocusLayout. 
			this.requestGoToTarget(mHideFocusViewInTouchMode);
			this.requestFocus();
			mFocus = this;
		}else{
			mFocus = mViews.get(0);
			mFocus.requestGoToTarget(mHideFocusViewInTouchMode);
			mFocus.requestFocus();
		}
		return mFocus;
	}

	public void scrollWidth(SelnoliaFocusLayout v) {
		// Centres the child's span on sWidth: bounds 100 and 500 with sWidth 1280 give tmpx = 300
		// - 640 = -340, so the translation is 340.
		float tmpx = ((v.getScrollLeft() + v.getScrollRight())/2-SelnoliaMoveViewManager.sWidth/2);
		setTranslationX(-tmpx);
	}
	public boolean contain(View view) {
		return mViews.contains(view);
	}
}
