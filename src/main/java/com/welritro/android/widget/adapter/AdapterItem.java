/*
 * Abstract base for focusable items in an adapter view, built on SelnoliaFocusLayout. Subclasses
 * report where focus should land through the two abstract getters. The class itself only stores
 * two coordinate pairs: an accumulated parent offset and a focus-move offset.
 * ExtendGridView.prepareFocusPara fills the focus-move pair with negated layout offsets.
 */
package com.welritro.android.widget.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.welritro.android.widget.focusview.SelnoliaFocusLayout;

public abstract class AdapterItem extends SelnoliaFocusLayout {
	private float mAllParentLeft,mAllParentTop;		
	private float mMoveX,mMoveY;
	
	public AdapterItem(Context context) {
		super(context);
	}

	public AdapterItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdapterItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract float getFocusLeftPosition();
	public abstract float getFocusTopPosition();
	
	public void setAllParentLeft(float left){
		mAllParentLeft = left;
	}
	
	/**
	 * Overridden only to call through, so all focus handling stays in SelnoliaFocusLayout.
	 */
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	public float getAllParentLeft(){
		return mAllParentLeft;
	}
	
	public void setAllParentTop(float top){
		mAllParentTop = top;
	}
	
	public float getAllParentTop(){
		return mAllParentTop;
	}
	
	public void setXForFocusMove(float x){
		mMoveX = x;
		
	}
	
	public float getXForFocusMove(){	
		return mMoveX;
	}
	
	public float getYForFocusMove(){
		return mMoveY;
	}
 
	public void setYForFocusMove(float move){
		mMoveY = move;
	}
}
