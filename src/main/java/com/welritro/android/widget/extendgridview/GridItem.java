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
	Rect mGlobalRect = new Rect();
	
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
			getGlobalVisibleRect(mGlobalRect);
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
					SelnoliaFocusLayout focusLayout= (SelnoliaFocusLayout)view;
					focusLayout.setScrollGroup(this);
					// Bounds are this item's global left shifted by the child's edges within its
					// parent.
					focusLayout.setScrollLeft(mGlobalRect.left + focusLayout.getLeft());
					focusLayout.setScrollRight(mGlobalRect.left + focusLayout.getRight());
					mViews.add(focusLayout);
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
	 * @param hideFocusViewInTouchMode
	 * @param nextFocusView
	 */
	public SelnoliaFocusLayout requestChildGoToTarget(boolean hideFocusViewInTouchMode, SelnoliaFocusLayout nextFocusView){
		// Returns null when children exist but no target is given.
		SelnoliaFocusLayout focus;
		if(mViews.size() == 0){
			//this GridItem is the meaning item and is not include any any SelnoliaFocusLayout. 
			this.requestGoToTarget(hideFocusViewInTouchMode);
			this.requestFocus();
			focus = this;
		}else if(nextFocusView != null){
			nextFocusView.requestGoToTarget(hideFocusViewInTouchMode);
			nextFocusView.requestFocus();
			focus = nextFocusView;
		}else{
			focus = null;
		}
		return focus;
	}
	
	public SelnoliaFocusLayout requestChildSetToTarget(boolean hideFocusViewInTouchMode, SelnoliaFocusLayout nextFocusView){
		SelnoliaFocusLayout focus;
		if(mViews.size() == 0){
			//this GridItem is the meaning item and is not include any any SelnoliaFocusLayout. 
			this.requestSetToTarget(hideFocusViewInTouchMode);
			this.requestFocus();
			focus = this;
		}else if(nextFocusView != null){
			nextFocusView.requestSetToTarget(hideFocusViewInTouchMode);
			nextFocusView.requestFocus();
			focus = nextFocusView;
		}else{
			focus = null;
		}
		return focus;
	}
	
	public SelnoliaFocusLayout firstRequestSetToTarget(boolean hideFocusViewInTouchMode, SelnoliaFocusLayout layout){
		SelnoliaFocusLayout focus;
		if(mViews.size() == 0){
			//this GridItem is the meaning item and is not include any any SelnoliaFocusLayout. 
			this.setFocusableInTouchMode(true);
			this.requestFocus();
			this.requestSetToTarget(hideFocusViewInTouchMode);
			this.setFocusableInTouchMode(false);
			focus = this;
		}else{
			// The first child found in depth-first order.
			focus = mViews.get(0);
			focus.setFocusableInTouchMode(true);
			focus.requestFocus();
			focus.requestSetToTarget(hideFocusViewInTouchMode);
			focus.setFocusableInTouchMode(false);
		}
		return focus;
	}
	
	public SelnoliaFocusLayout firstRequestGoToTarget(boolean hideFocusViewInTouchMode,Object currentFocus){
		SelnoliaFocusLayout focus;
		if(mViews.size() == 0){
			//this GridItem is the meaning item and is not include any any SelnoliaFocusLayout. 
			this.requestGoToTarget(hideFocusViewInTouchMode);
			this.requestFocus();
			focus = this;
		}else{
			focus = mViews.get(0);
			focus.requestGoToTarget(hideFocusViewInTouchMode);
			focus.requestFocus();
		}
		return focus;
	}

	public void scrollWidth(SelnoliaFocusLayout v) {
		// Centres the child's span on sWidth: bounds 100 and 500 with sWidth 1280 give offsetX = 300
		// - 640 = -340, so the translation is 340.
		float offsetX = ((v.getScrollLeft() + v.getScrollRight())/2-SelnoliaMoveViewManager.sWidth/2);
		setTranslationX(-offsetX);
	}
	public boolean contain(View view) {
		return mViews.contains(view);
	}
}
