package com.welritro.android.widget.focusview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.config.AttrisUtil;
import com.welritro.android.widget.extendgridview.GridItem;

/**
 * Wrapper {@link RelativeLayout } can achieve a movable focus box
 *
 */
@SuppressLint("ResourceAsColor")
public class SelnoliaFocusLayout extends RelativeLayout{
	/**
	 * mFocusTag defaults to "home". XML attributes replace it only when attrs is non-null, so
	 * instances built in code keep "home" unless setFocusTag is called. Every request below passes
	 * this tag to SelnoliaMoveViewManager.
	 */
	protected Context mContext = null;
	protected String mFocusTag = "home";
	private boolean mRequestMoveWhenFocus = true;
	private boolean mScrollPage;
	private int mScrollLeft;
	private int mScrollRight;
	private GridItem mScrollGridItem;
	private int mTouchSlop;
	
	public SelnoliaFocusLayout(Context context) {
		super(context);
		initView(context,null);
	}
	public SelnoliaFocusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,attrs);
	}
	
	public SelnoliaFocusLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initView(context,attrs);
	}
	
	private void initView(Context context,AttributeSet attrs){
		mContext = context;
		// Focusable so that onFocusChanged fires and the focus box can follow this layout.
		setFocusable(true);
		if (attrs != null) {
			mFocusTag = AttrisUtil.selnoliaFocusLayoutGetAttribuit(context, attrs);
		}
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
	}
	/**
	 * Focus tag This parameter is required 
	 * can be achieved when only one focus Can not be empty
	 * @param tag
	 */
	public void setFocusTag(String tag){
		mFocusTag = tag;
	}
	
	public String getFocusTag(){
		return mFocusTag;
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// This runs only when focus is gained, never when it is lost. The box is moved here first,
		// then the attached GridItem, if any, scrolls to this layout.
		if (gainFocus) {
			if (mRequestMoveWhenFocus) {
				requestMove();
			}
			if (mScrollGridItem != null) {
				mScrollGridItem.scrollWidth(this);
			}
		}
	}
	/**
	 * set the scaling
	 * @param scalex
	 * @param scaley
	 * @param interpolator
	 */
	protected void resetScale(float scalex,float scaley,Interpolator interpolator){
		// Scaling is delegated to the shared manager under this layout's focus tag. The manager is
		// looked up through getInstance(mContext) on each call.
		SelnoliaMoveViewManager.getInstance(mContext).resetScale(mFocusTag,scalex,scaley,this,interpolator);
	}
	
	/**
	 * Update scaling
	 * @param scalex
	 * @param scaley
	 * @param duration
	 */
	protected void updateScale(float scalex, float scaley, int duration) {	
		SelnoliaMoveViewManager.getInstance(mContext).updateScale(mFocusTag,scalex,scaley,duration,this);
	}   
	
	/**
	 * @Description: 请求进行焦点移动 
	 */
	public void requestMove(){
		SelnoliaMoveViewManager.getInstance(mContext).moveFocusView(this, mFocusTag);
	}
	/**
	 * @Description: 指定该view进行焦点移动 
	 * @param smooth 是否直接移动到目标焦点位置
	 */
	public void requestSetToTarget(boolean smooth){
		SelnoliaMoveViewManager.getInstance(mContext).setToTarget(this, mFocusTag, smooth);
	}
	
	/**
	 * @Description: 指定该view进行焦点移动到目标位置
	 */
	public void requestSetToTarget(){
		SelnoliaMoveViewManager.getInstance(mContext).setToTarget(this, mFocusTag);
	}
	
	/**
	 * @param unFocus 改变当前view为焦点， unFocus表示是否恢复上一焦点为非焦点， 如果两个ZidooFocusLayout在同一个FrameLayout里叠加在一起，
	 * 两个都是focusable为true,同时更新，当前mFocusView将变成两个，这就无法做到焦点始终唯一性了。
	 */
	public void requestGoToTarget(boolean unFocus){
		SelnoliaMoveViewManager.getInstance(mContext).gotoTarget(this, mFocusTag, unFocus);
	}

    /**
     * set the 是否获得焦点之后请求移动
     * @param requestMoveWhenFocus
     */
    public void setRequestMoveWhenFocus(boolean requestMoveWhenFocus){
	// Pass false to take focus without moving the box. GridItem scrolling on focus still happens.
	mRequestMoveWhenFocus = requestMoveWhenFocus;
    }
	
	/**
	 * Only stored here. The scroll offsets are read back through getScrollLeft and getScrollRight.
	 */
	public void setScrollPage(boolean value) {
		mScrollPage = value;
	}

	public void setScrollGroup(GridItem gridItem) {
		mScrollGridItem = gridItem;
	}
	
	public void setScrollLeft(int value) {
		mScrollLeft = value;
	}
	
	public void setScrollRight(int value) {
		mScrollRight = value;
	}
	
	public int getScrollLeft() {
		return mScrollLeft;
	}
	
	public int getScrollRight() {
		return mScrollRight;
	}
}
