/*
 * HorizontalScrollView subclass whose three constructors only forward to the platform class and
 * add no behaviour of their own.
 */
package com.welritro.android.widget.extendhorizontalscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ExtendHorizontalScrollView extends HorizontalScrollView {

	public ExtendHorizontalScrollView(Context context) {
		super(context);
	}

	public ExtendHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
}
