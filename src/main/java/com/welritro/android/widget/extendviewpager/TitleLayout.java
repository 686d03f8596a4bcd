/*
 * A LinearLayout whose children must all be TitleItem. Each layout pass gives every child the
 * shared ExtendViewPager and tags it with its index. onTitleItemselec marks exactly one child
 * selected, and requestItemFocus focuses a visible child by position.
 */
package com.welritro.android.widget.extendviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public class TitleLayout extends LinearLayout {

	private ExtendViewPager mExtendViewPager;

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (int i = 0; i < getChildCount(); i++) {
			// Any child that is not a TitleItem makes this cast throw. The pager and tags are
			// applied again on every layout, so a pager set later reaches the children on the next
			// pass.
			TitleItem item = (TitleItem) getChildAt(i);
			item.setViewPager(mExtendViewPager);
			item.setTag(Integer.valueOf(i));

		}
	}

	public void setViewPager(ExtendViewPager view) {
		this.mExtendViewPager = view;
	}

	public void onTitleItemselec(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			if (i == position) {
				getChildAt(i).setSelected(true);
			} else {
				getChildAt(i).setSelected(false);
			}
		}
	}

	public boolean requestItemFocus(int position) {
		View item = getChildAt(position);
		// getChildAt yields null for an out-of-range position, so that case and a hidden child
		// both return false without requesting focus.
		if (item != null && item.getVisibility() == View.VISIBLE) {
			item.requestFocus();
			return true;
		}
		return false;
	}
}
