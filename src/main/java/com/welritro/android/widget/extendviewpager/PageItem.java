/*
 * A focusable AdapterItem used as a page cell. When it gains focus it calls moveSelfBy(this, 100)
 * on its attached AllPageLayout and records itself as that layout's last focused item. Two boolean
 * flags come from AttrisUtil when the item is inflated with attributes, and can be changed later
 * through setCanUp and setCanDown. canUpToTitle and downInterrupt read the flags back. The item
 * also holds its PageLayout group and an integer view tag.
 */
package com.welritro.android.widget.extendviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.config.AttrisUtil;
import com.welritro.android.widget.adapter.AdapterItem;

@SuppressLint("NewApi")
public class PageItem extends AdapterItem {
	private Context mContext;
	/**
	 * Stays -1 until setViewTag is called.
	 */
	private int mViewTag = -1;
	private AllPageLayout mAllPageLayout;
	private boolean mCanUpToTitle;
	private PageLayout mPageGroup;
	private boolean mDownFlag;


	public PageItem(Context context) {
		super(context);
		init(context, null);
	}

	public PageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PageItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	private void init(Context context,AttributeSet attrs) {
		mContext = context;
		
		if(attrs!=null){
			// Index 0 becomes the up-to-title flag and index 1 the down flag. With no attributes,
			// as in the one-argument constructor, both stay false.
			boolean[] flags=AttrisUtil.pageItemGetAttribuit(context, attrs);
			mCanUpToTitle=flags[0];
			mDownFlag=flags[1];
		}
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// Until setAllPageLayout has run, a focus change only reaches the superclass. Losing focus
		// never touches the layout.
		if(gainFocus&&mAllPageLayout!=null){
			mAllPageLayout.moveSelfBy(this,100);	
			mAllPageLayout.setLastFocusItem(this);
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	public void setPageGroup(PageLayout pageLayout){
		mPageGroup = pageLayout;
	}
	
	public PageLayout getPageGroup(){
		return mPageGroup;
	}

	public void setAllPageLayout(AllPageLayout allPageLayout){
		mAllPageLayout = allPageLayout;
	}
	public void setCanUp(boolean canUp){
		mCanUpToTitle=canUp;
	}
	public void setCanDown(boolean canDown){
		mDownFlag = canDown;
	}
	public boolean canUpToTitle(){
		return mCanUpToTitle;
	}

	@Override
	public float getFocusLeftPosition() {
		// Example: getLeft 40, getAllParentLeft 200 and getXForFocusMove 30 give 210. The top
		// position is built the same way on the vertical axis.
		return getLeft()+getAllParentLeft()-getXForFocusMove();
	}

	@Override
	public float getFocusTopPosition() {
		return getTop()+getAllParentTop()-getYForFocusMove();
	}

	public boolean downInterrupt() {
		return mDownFlag;
	}

	public int getViewTag() {
		return mViewTag;
	}

	public void setViewTag(int tag) {
		this.mViewTag = tag;
	}
}
