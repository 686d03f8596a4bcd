/*
 * Swaps the drawing order of the second child (index 1) and the last child, so the second child
 * draws on top. For example, with four children the draw order is 0, 3, 2, 1.
 */
package com.welritro.android.widget.extendgridview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 对子控件的绘制顺序进行改变，将第二个子控件显示在最上面
 */
public class OrderRelativeLayout extends RelativeLayout{
	private int mFocusIndex;

	public OrderRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public OrderRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OrderRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Records the focused child's index before each draw. mFocusIndex keeps its previous value
		// when nothing inside has focus.
		View focusView = getFocusedChild();
		if(focusView != null){
			mFocusIndex = indexOfChild(focusView);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// 第二个子控件与最后一个交换绘制顺序
		if (1 == i) {
			return childCount - 1;
		} else {
			if (childCount - 1 == i) {
				return 1;
			}
		}
		return super.getChildDrawingOrder(childCount, i);
	}
}
