/*
 * A plain RelativeLayout subclass that passes the three standard constructors straight through, so
 * it can be built in code or inflated from XML with attributes and a style.
 */
package com.welritro.android.widget.extendviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * AllPageLayout 中的一个页面容器，其中的 PageItem 归属于该页面
 */
public class PageLayout extends RelativeLayout {

	public PageLayout(Context context) {
		super(context);
	}

	public PageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
