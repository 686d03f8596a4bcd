/*
 * A focus-layout title that reads its Integer tag as a page index whenever its focus changes. If a
 * pager is attached, it passes that index to the ExtendViewPager's onMoveToSelectPageLayout.
 */
package com.welritro.android.widget.extendviewpager;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.welritro.android.widget.focusview.SelnoliaFocusLayout;

public class TitleItem extends SelnoliaFocusLayout {
	private ExtendViewPager mExtendViewPager;

	public TitleItem(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	public void setViewPager(ExtendViewPager extendViewPager){
		this.mExtendViewPager = extendViewPager;
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if(mExtendViewPager!=null){
			// Runs on both gaining and losing focus. The tag must already be an Integer, which
			// TitleLayout.onLayout sets.
			int index = (Integer) getTag();
			mExtendViewPager.onMoveToSelectPageLayout(index);
		}
	}
}
