package com.welritro.android.widget.extendgridview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 焦点View显示在最上面
 */
@SuppressLint("NewApi")
public class OrderLinearLayout extends LinearLayout{
	private int mFocusIndex;

	public OrderLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public OrderLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OrderLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Without this, getChildDrawingOrder below is never consulted.
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		// Index of the direct child that holds focus, not of the focused view itself.
		mFocusIndex = indexOfChild(child);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Swap the focused child with the last one so it draws last, on top. All other children
		// keep their order, as do all when children were removed past the saved index.
		if (mFocusIndex == i) {
			return childCount - 1;
		} else {
			if (childCount - 1 == i && mFocusIndex < childCount) {
				return mFocusIndex;
			}
		}
		return super.getChildDrawingOrder(childCount, i);
	}

}
