/*
 * A RelativeLayout that never takes key focus itself, so focus passes to its children. Each of the
 * three constructors runs the same init, which also keeps the context and fetches the shared
 * SelnoliaMoveViewManager instance for later focus handling.
 */
package com.selnolia.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welritro.android.widget.focusview.SelnoliaMoveViewManager;

/**
 * 自身不获取焦点的自定义RelativeLayout
 */
public class BlockRelativeLayout extends RelativeLayout {

	private SelnoliaMoveViewManager mSelnoliaMoveViewManager;
	private Context mContext;

	public BlockRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BlockRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BlockRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// 让自己不要获得焦点
		setFocusable(false);
		mContext = context;
		mSelnoliaMoveViewManager = SelnoliaMoveViewManager.getInstance(context);
	}
}
