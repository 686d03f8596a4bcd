/*
 * Reads the custom XML attributes of the grid, page-item and focus-layout widgets into plain
 * values. Each method obtains a styled attribute array and recycles it before returning.
 */
package com.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.welritro.android.widget.R;

public class AttrisUtil {

	
	/**
	 * Returns {spaceX, spaceY} in pixels; each is 0 when the layout leaves the attribute out.
	 */
	public static int[] adapterViewGetAttribuit(Context context,AttributeSet attrs){
		int[] returnInt = new int[2];
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.GridView);
		returnInt[0] = typedArray.getDimensionPixelSize(R.styleable.GridView_spaceX, 0);
		returnInt[1] = typedArray.getDimensionPixelSize(R.styleable.GridView_spaceY, 0);
		typedArray.recycle();
		return returnInt;
	}
	
	/**
	 * Returns {upFlag, downFlag}; each is false when not set.
	 */
	public static boolean[] pageItemGetAttribuit(Context context,AttributeSet attrs){
		boolean[] returnBoolean = new boolean[2];
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PageItem);
		returnBoolean[0] = typedArray.getBoolean(R.styleable.PageItem_upFlag, false);
		returnBoolean[1] = typedArray.getBoolean(R.styleable.PageItem_downFlag, false);
		typedArray.recycle();
		return returnBoolean;
	}
	
	public static String selnoliaFocusLayoutGetAttribuit(Context context,AttributeSet attrs){
		String focusTag = "home";
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.FocusLayout);
		String tag = typedArray.getString(R.styleable.FocusLayout_focusTag);
		// A missing, empty or whitespace-only tag keeps the default "home".
		if(tag != null && !tag.trim().equals("")){
			focusTag = tag;
		}
		typedArray.recycle();
		return focusTag;
	}
	
	
}
